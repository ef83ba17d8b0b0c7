package com.fg.womenhistory;

/**
 * Field type of the dialogs' and MainMenu's unused image loader slots; nothing calls into it.
 */
public class ImageLoader {
}
