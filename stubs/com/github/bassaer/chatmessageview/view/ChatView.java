// Stand-in for the ChatMessageView library's chat view: a scrolling list of message rows
// (others' on the left, own messages on the right) above an input field and a send button.
// Rows are kept in send-time order, oldest at the top, whatever order the messages are sent in.
package com.github.bassaer.chatmessageview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.bassaer.chatmessageview.model.IChatUser;
import com.github.bassaer.chatmessageview.model.Message;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ChatView extends LinearLayout {
    private ScrollView scrollView;
    private LinearLayout messageList;
    private EditText inputEditText;
    private ImageButton sendButton;

    private int rightBubbleColor = 0xFF607D8B;
    private int leftBubbleColor = Color.WHITE;
    private int rightMessageTextColor = Color.WHITE;
    private int leftMessageTextColor = Color.BLACK;
    private int usernameTextColor = Color.DKGRAY;
    private int sendTimeTextColor = Color.GRAY;
    private int messageMarginTop;
    private int messageMarginBottom;

    public ChatView(Context context) {
        super(context);
        init();
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        Context context = getContext();

        scrollView = new ScrollView(context);
        messageList = new LinearLayout(context);
        messageList.setOrientation(VERTICAL);
        messageList.setPadding(dp(8), dp(8), dp(8), dp(8));
        scrollView.addView(messageList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.setPadding(dp(8), dp(4), dp(8), dp(4));
        inputEditText = new EditText(context);
        inputRow.addView(inputEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        sendButton = new ImageButton(context);
        sendButton.setImageResource(android.R.drawable.ic_menu_send);
        sendButton.setContentDescription("Send");
        setSendButtonColor(0xFF607D8B);
        inputRow.addView(sendButton, new LayoutParams(dp(48), dp(48)));
        addView(inputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRightBubbleColor(int color) {
        rightBubbleColor = color;
    }

    public void setLeftBubbleColor(int color) {
        leftBubbleColor = color;
    }

    public void setRightMessageTextColor(int color) {
        rightMessageTextColor = color;
    }

    public void setLeftMessageTextColor(int color) {
        leftMessageTextColor = color;
    }

    public void setUsernameTextColor(int color) {
        usernameTextColor = color;
    }

    public void setSendTimeTextColor(int color) {
        sendTimeTextColor = color;
    }

    /** Messages show no date separators, so the colour is not used. */
    public void setDateSeparatorColor(int color) {
    }

    /** Margins in pixels above and below each message row. */
    public void setMessageMarginTop(int px) {
        messageMarginTop = px;
    }

    public void setMessageMarginBottom(int px) {
        messageMarginBottom = px;
    }

    public void setSendButtonColor(int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(color);
        sendButton.setBackground(bg);
    }

    public void setSendIcon(int resId) {
        sendButton.setImageResource(resId);
    }

    public void setInputTextHint(String hint) {
        inputEditText.setHint(hint);
    }

    public void setOnClickSendButtonListener(View.OnClickListener listener) {
        sendButton.setOnClickListener(listener);
    }

    /** The current input text, never null. */
    public String getInputText() {
        return inputEditText.getText().toString();
    }

    public void setInputText(String text) {
        inputEditText.setText(text == null ? "" : text);
    }

    /** Places a message row by its send time, after every row that is not later, and scrolls to the bottom. */
    public void send(Message message) {
        addRow(message);
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void addRow(Message message) {
        Context context = getContext();
        Calendar time = message.getSendTime();

        boolean right = message.isRight();
        int side = right ? Gravity.END : Gravity.START;
        IChatUser user = message.getUser();

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(side | Gravity.TOP);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setGravity(side);

        TextView name = new TextView(context);
        String userName = user == null ? null : user.getName();
        name.setText(userName == null ? "" : userName);
        name.setTextColor(usernameTextColor);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        column.addView(name);

        TextView bubble = new TextView(context);
        bubble.setText(message.getText());
        bubble.setTextColor(right ? rightMessageTextColor : leftMessageTextColor);
        bubble.setMaxWidth(getResources().getDisplayMetrics().widthPixels * 3 / 4);
        bubble.setPadding(dp(10), dp(6), dp(10), dp(6));
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(12));
        bg.setColor(right ? rightBubbleColor : leftBubbleColor);
        bubble.setBackground(bg);
        column.addView(bubble);

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        timeFormat.setTimeZone(time.getTimeZone());
        TextView sendTime = new TextView(context);
        sendTime.setText(timeFormat.format(time.getTime()));
        sendTime.setTextColor(sendTimeTextColor);
        sendTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        column.addView(sendTime);

        Bitmap icon = user == null ? null : user.getIcon();
        ImageView iconView = null;
        if (icon != null) {
            iconView = new ImageView(context);
            iconView.setImageBitmap(icon);
            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        LayoutParams iconParams = new LayoutParams(dp(32), dp(32));
        if (right) {
            iconParams.leftMargin = dp(6);
            row.addView(column);
            if (iconView != null) {
                row.addView(iconView, iconParams);
            }
        } else {
            iconParams.rightMargin = dp(6);
            if (iconView != null) {
                row.addView(iconView, iconParams);
            }
            row.addView(column);
        }

        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = messageMarginTop;
        rowParams.bottomMargin = messageMarginBottom;
        row.setTag(time);
        int index = messageList.getChildCount();
        while (index > 0 && ((Calendar) messageList.getChildAt(index - 1).getTag()).after(time)) {
            index--;
        }
        messageList.addView(row, index, rowParams);
    }
}
