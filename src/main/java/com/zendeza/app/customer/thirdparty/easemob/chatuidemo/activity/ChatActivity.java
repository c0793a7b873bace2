/*
 * Shows one chat peer's message history in a plain list and sends typed text to that peer through
 * EMChatManager. onCreate resolves the title, binds an ArrayAdapter to the conversation's message
 * list and scrolls to its end. onSend sends a text message, clears the input and notifies the same
 * adapter so the list is redrawn.
 */
package com.zendeza.app.customer.thirdparty.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.utils.user.UserUtils;

/**
 * Text chat with one peer (extra "userId"). The messages are the peer's conversation kept by
 * EMChatManager, so they are still there when the chat is opened again.
 */
public class ChatActivity extends Activity {
    /**
     * Chat id of the peer, taken from the "userId" extra; both the conversation lookup and each
     * sent message use it.
     */
    private String userId;
    private EditText inputView;
    private ListView listView;
    private ArrayAdapter<EMMessage> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat);
        userId = getIntent().getStringExtra("userId");
        String userName = getIntent().getStringExtra("userName");
        TextView titleView = (TextView) findViewById(R.id.chat_title);
        inputView = (EditText) findViewById(R.id.chat_input);
        listView = (ListView) findViewById(R.id.chat_list);
        // Without a name from the caller the peer's name is looked up by its chat id.
        if (userName != null) {
            titleView.setText(userName);
        } else {
            UserUtils.getInstance().getUserDisplayName(userId, titleView);
        }
        // The adapter wraps the list returned by getAllMessages; getView reuses the built-in
        // one-line row and replaces its text with the message text behind a fixed prefix.
        adapter = new ArrayAdapter<EMMessage>(this, android.R.layout.simple_list_item_1,
                EMChatManager.getInstance().getConversation(userId).getAllMessages()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText("我：" + getItem(position).getText());
                return view;
            }
        };
        listView.setAdapter(adapter);
        // Selecting the last index scrolls the list to the newest message.
        listView.setSelection(adapter.getCount() - 1);
    }

    public void onSend(View view) {
        String text = inputView.getText().toString().trim();
        // Input that is empty after trimming sends nothing and leaves the field as it is.
        if (text.length() == 0) {
            return;
        }
        EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(text, userId));
        inputView.setText("");
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);
    }
}
