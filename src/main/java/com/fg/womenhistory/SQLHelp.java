package com.fg.womenhistory;

/**
 * Field type of the dialogs' unused database helper slot; nothing calls into it.
 */
public class SQLHelp {
}
