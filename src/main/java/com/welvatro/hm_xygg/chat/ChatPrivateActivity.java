/*
 * Runs a one-to-one chat screen. It reads the peer's id, nickname and avatar from the launching
 * intent and sends text straight through a ChatClient. Images, voice clips and videos are sent by
 * first uploading the file and then sending the values the upload returns. Picked or captured
 * media come back through onActivityResult by request code, and images are compressed on a
 * background task. Each upload carries a keytype (13 image, 14 voice, 15 video), and the success
 * callback reads it back to choose the matching send call. Messages reported by the
 * ChatMessageHelper listener are merged by dxpackid into one shared list before the adapter
 * refreshes, and ChatFresh notifications are subscribed in onResume and dropped in onStop and
 * onDestroy.
 */
package com.welvatro.hm_xygg.chat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.chat.ChatClient;
import com.welvatro.hm_FrameWork.chat.ChatConfig;
import com.welvatro.hm_FrameWork.chat.ChatFresh;
import com.welvatro.hm_FrameWork.chat.ChatMessage;
import com.welvatro.hm_FrameWork.chat.ChatMessageHelper;
import com.welvatro.hm_FrameWork.chat.ChatSendListener;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.activity.CameraActivity;
import com.welvatro.hm_xygg.model.FileUploadResult;
import com.welvatro.hm_xygg.model.User;
import com.welvatro.hm_xygg.view.RecordView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 单对单聊天
 */
public class ChatPrivateActivity extends XYGGActivity implements ChatSendListener, ChatFresh.ChatFreshListener {
    private View rootView;
    private TextView titleText;
    private ImageButton titleLeft;
    private Button titleRight;
    private XtomRefreshLoadmoreLayout layout;
    private XtomListView listView;
    /**
     * Per-conversation helper obtained in onCreate; it supplies new, older and updated messages
     * back through MessageHelperListener.
     */
    private ChatMessageHelper messageHelper;
    private EditText editText;
    private Button sendButton;
    private ImageButton addButton;
    private View addView;
    private ImageButton voiceButton;
    private ImageButton albumButton;
    private ImageButton cameraButton;

    /**
     * Peer details read from the intent extras in getExras and reused as the recipient arguments
     * of every send call.
     */
    private String to_client_id;
    private String to_nickname;
    private String to_avatar;

    /**
     * Single list backing the adapter. Every insert and replace goes through addOrUpdate, so each
     * dxpackid appears once, with older pages prepended and new messages appended.
     */
    private ArrayList<ChatMessage> chatMessages = new ArrayList<>();

    /**
     * Created lazily by freshUI on the first batch of messages and null until then, which is why
     * releaseVoicePlayer and isNeedToBottom check for null.
     */
    private ChatPrivateAdapter mAdapter;

    /**
     * Sends text and the post-upload image, voice and video messages to to_client_id, with
     * outcomes arriving at this activity's ChatSendListener methods.
     */
    private ChatClient mClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. The lines below read to_client_id, which only
        // getExras assigns, so that value must already be in place when they run.
        setContentView(R.layout.activity_chat);
        super.onCreate(savedInstanceState);
        User user = getApplicationContext().getLoginUser();
        mClient = new ChatClient(to_client_id, "1", user.getNickname(), user.getAvatar(), this, getApplicationContext());
        // The helper is keyed by the login id and the peer id; its listener has to be attached
        // here, before onResume's chatFresh asks it for messages.
        messageHelper = ChatMessageHelper.getSINInstance(getApplicationContext(), ChatConfig.LOGIN_CID, to_client_id);
        messageHelper.setHelperListener(new MessageHelperListener());
    }

    @Override
    protected boolean onKeyBack() {
        // Back first closes the attachment panel if it is open, and only a second back finishes;
        // returning true consumes the key either way.
        if (addView.getVisibility() == View.VISIBLE) {
            addView.setVisibility(View.GONE);
        } else {
            finish();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Request codes match the launchers: 0 is the image picker, 1
        // is the system camera writing to cameraPath, 2 is the video picker and 3 is
        // CameraActivity recording.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 0:
                        album(data);
                        break;
                    case 1:
                        // The camera result carries no path in data, so the path stored earlier in
                        // cameraPath by CameraListener is compressed instead.
                        new CompressPicTask().execute(cameraPath);
                        break;
                    case 2:
                        albumVideo(data);
                        break;
                    case 3:
                        recordVideo(data);
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resolves the Uri returned by the recording screen to a file path from the DATA column of the
     * first row. With no row, the cursor is only closed and nothing is sent.
     */
    private void recordVideo(Intent data) {
        Uri mVideoUri = data.getData();
        String videoPath = null;
        Cursor cursor = getContentResolver().query(mVideoUri, null, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
            cursor.close();
            log_i("videoPath=" + videoPath);
            sendVideo(videoPath);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Resolves a picked video Uri to a file path on a CursorLoader whose callback sends the video
     * and stops the loader. A null cursor, a missing column or an empty result only stops the
     * loader and closes the cursor.
     */
    private void albumVideo(Intent data) {
        if (data != null){
            Uri selectedImageUri = data.getData();
            String[] proj = {MediaStore.Video.VideoColumns.DATA};
            final CursorLoader loader = new CursorLoader(mContext);
            loader.setUri(selectedImageUri);
            loader.setProjection(proj);
            loader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
                @Override
                public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
                    int column_index = cursor == null ? -1 : cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    if (column_index < 0 || !cursor.moveToFirst()) {
                        loader.stopLoading();
                        if (cursor != null)
                            cursor.close();
                        return;
                    }
                    String videoPath = cursor.getString(column_index);
                    log_i("videoPath=" + videoPath);
                    sendVideo(videoPath);
                    loader.stopLoading();
                    cursor.close();
                }
            });
            loader.startLoading();
        }
    }

    /**
     * Checks that the file exists and rejects anything over 5 MB. It then prepares the file
     * asynchronously with MediaPlayer only to read the duration the upload needs.
     */
    private void sendVideo(final String videoPath) {
        File file = new File(videoPath);
        if (!file.exists()) {
            XtomToastUtil.showShortToast(mContext, "视频文件不存在");
            return;
        }
        // Size is first whole kilobytes, then megabytes: 5,242,880 bytes gives 5120 KB, which is
        // 5.0 and passes, while 5,300,000 bytes gives 5175 KB, about 5.05, and is rejected.
        long size = file.length() / 1024;
        if (size / 1024.0 > 5) {
            XtomToastUtil.showShortToast(mContext, "您选择的视频太大了哦，亲");
            return;
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    User user = getApplicationContext().getLoginUser();
                    // 时长按秒向上取整
                    Integer duration = mp.getDuration() / 1000;
                    // Example: 2500 ms gives 2 and, with remainder 500, becomes 3 seconds; exactly
                    // 3000 ms stays 3.
                    if (mp.getDuration() % 1000 != 0) {
                        duration = duration + 1;
                    }
                    // Uploads with keytype 15, which callBackForServerSuccess maps to a video
                    // message; the player is released as soon as the duration has been read.
                    getNetWorker().fileUpload(user.getToken(), "15", "0", duration.toString(), "0", videoPath);
                    mp.release();
                }
            });
            // On a preparation error the player is released here and a toast shown; returning true
            // tells MediaPlayer the error was handled.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.release();
                    XtomToastUtil.showShortToast(mContext, "视频文件无法读取");
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // If setDataSource throws, preparation never starts, so the player must be released on
            // this path too.
            mediaPlayer.release();
            XtomToastUtil.showShortToast(mContext, "视频文件无法读取");
        }
    }

    /**
     * Same CursorLoader lookup as albumVideo but for an image; the resolved path goes to
     * CompressPicTask instead of being uploaded directly.
     */
    private void album(Intent data) {
        if (data != null){
            Uri selectedImageUri = data.getData();
            String[] proj = {MediaStore.Images.Media.DATA};
            final CursorLoader loader = new CursorLoader(mContext);
            loader.setUri(selectedImageUri);
            loader.setProjection(proj);
            loader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
                @Override
                public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
                    int column_index = cursor == null ? -1 : cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    if (column_index < 0 || !cursor.moveToFirst()) {
                        loader.stopLoading();
                        if (cursor != null)
                            cursor.close();
                        return;
                    }
                    String imagepath = cursor.getString(column_index);
                    new CompressPicTask().execute(imagepath);
                    loader.stopLoading();
                    cursor.close();
                }
            });
            loader.startLoading();
        }
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case FILE_UPLOAD:
                showProgressDialog("正在发送发件");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case FILE_UPLOAD:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case FILE_UPLOAD:
                // The upload response is cast to an array result and only its first object is
                // used; item1 and item2 are passed on without being inspected.
                HemaArrayResult<FileUploadResult> fResult = (HemaArrayResult<FileUploadResult>) baseResult;
                FileUploadResult uploadResult = fResult.getObjects().get(0);
                String item1 = uploadResult.getItem1();
                String item2 = uploadResult.getItem2();
                // keytype is read back from the request's own parameters to tell whether an image
                // (13), voice (14) or video (15) upload finished; any other value sends nothing.
                String keytype = (String) netTask.getParams().get("keytype");
                getApplicationContext().getLoginUser();
                String deptName = "";
                if ("13".equals(keytype)) {
                    // Argument positions differ. Images pass item1 and item2 next to each other
                    // with an empty third value, while voice and video put the empty value between
                    // them. deptName is empty here, unlike in sendText.
                    mClient.sendImage_siliao(item1, item2,"", to_client_id, to_avatar, to_nickname, deptName);
                } else if ("14".equals(keytype)) {
                    mClient.sendVoice_siliao(item1, "", item2, to_client_id, to_avatar, to_nickname, deptName);
                } else if ("15".equals(keytype)) {
                    mClient.sendVedio_siliao(item1, "", item2, to_client_id, to_avatar, to_nickname, deptName);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case FILE_UPLOAD:
                // Server-reported failures and transport failures of an upload both end in this
                // same toast and create no chat message.
                XtomToastUtil.showShortToast(mContext, "文件发送失败");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case FILE_UPLOAD:
                XtomToastUtil.showShortToast(mContext, "文件发送失败");
                break;
            default:
                break;
        }
    }

    @Override
    protected void findView() {
        rootView = findViewById(R.id.rootView);
        titleText = (TextView) findViewById(R.id.text_title);
        titleLeft = (ImageButton) findViewById(R.id.button_title_left);
        titleRight = (Button) findViewById(R.id.button_title_right);
        layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        listView = (XtomListView) findViewById(R.id.listview);
        editText = (EditText) findViewById(R.id.edittext);
        sendButton = (Button) findViewById(R.id.button);
        addButton = (ImageButton) findViewById(R.id.addbutton);
        addView = findViewById(R.id.add);
        voiceButton = (ImageButton) findViewById(R.id.voice);
        albumButton = (ImageButton) findViewById(R.id.album);
        cameraButton = (ImageButton) findViewById(R.id.camera);
    }

    @Override
    protected void getExras() {
        // Missing extras leave these null. They are used as the title, the client's target and the
        // helper's key.
        to_client_id = mIntent.getStringExtra("to_client_id");
        to_nickname = mIntent.getStringExtra("to_nickname");
        to_avatar = mIntent.getStringExtra("to_avatar");
        log_i("to_client_id=" + to_client_id);
    }

    @Override
    protected void setListener() {
        titleText.setText(to_nickname);
        titleLeft.setOnClickListener(new BackListener());
        titleRight.setVisibility(View.INVISIBLE);
        editText.addTextChangedListener(new OnTextChangeListener());
        editText.setOnClickListener(new EditClickListener());
        sendButton.setOnClickListener(new SendListener());
        addButton.setOnClickListener(new AddListener());
        // Constructing VoiceListener also creates the RecordView, so recordView exists from this
        // point on.
        voiceButton.setOnClickListener(new VoiceListener());
        albumButton.setOnClickListener(new AlbumListener());
        cameraButton.setOnClickListener(new CameraListener());
        listView.setXtomSizeChangedListener(new SizeChangedListener());
        layout.setOnStartListener(new StartListener());
        layout.setLoadmoreable(false);
    }

    /**
     * 发送文本
     *
     * @param str
     */
    public void sendText(String str) {
        // The sender's nickname is passed as the deptName argument, falling back to an empty
        // string when isNull reports it empty.
        User user = getApplicationContext().getLoginUser();
        String deptName = user.getNickname();
        if (isNull(deptName)) {
            deptName = "";
        }
        mClient.sendText_siliao(str, to_client_id, to_avatar, to_nickname, deptName);
    }

    /**
     * 重新发送消息
     *
     * @param cMessage
     */
    public void sendAgain(ChatMessage cMessage) {
        // Hands an existing ChatMessage straight back to the client's sendMsg.
        mClient.sendMsg(cMessage);
    }

    /**
     * Keeps the send button enabled only while the box holds text that isNull does not treat as
     * empty; it runs after every edit through OnTextChangeListener.
     */
    private void checkSendable() {
        String content = editText.getText().toString();
        boolean can;
        if (isNull(content)) {
            can = false;
        } else {
            can = true;
        }
        if (can) {
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
    }

    @Override
    public void noStart(ChatMessage cMessage) {
        showSendState(cMessage);
    }

    @Override
    public void noConnect(ChatMessage cMessage) {
        XtomToastUtil.showShortToast(mContext, "发送失败，无法连接服务器");
        showSendState(cMessage);
    }

    @Override
    public void sucess(ChatMessage cMessage) {
        showSendState(cMessage);
    }

    @Override
    public void failed(ChatMessage cMessage) {
        showSendState(cMessage);
    }

    /**
     * 将更新操作加入消息列表
     *
     * @param cMessage
     */
    private void showSendState(ChatMessage cMessage) {
        // Passes the message to the helper instead of editing chatMessages here; the list itself
        // is only changed inside MessageHelperListener.
        messageHelper.updateMessage(cMessage);
    }

    @Override
    public void onResume() {
        chatFresh();
        ChatFresh.addChatFreshListener(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Unsubscribes in onStop and again in onDestroy, pairing with the subscription made in
        // onResume.
        ChatFresh.removeChatFreshListener(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ChatFresh.removeChatFreshListener(this);
        super.onDestroy();
        // Runs after super.onDestroy. The voice player is taken from the adapter, so nothing is
        // released if no adapter was ever built.
        releaseVoicePlayer();
    }

    private void releaseVoicePlayer() {
        if (mAdapter != null) {
            XtomVoicePlayer voicePlayer = mAdapter.getVoicePlayer();
            if (voicePlayer != null) {
                voicePlayer.release();
            }
        }
    }

    @Override
    public void finish() {
        // clearcount runs on every exit that goes through finish, including the title back button
        // and onKeyBack.
        messageHelper.clearcount();
        super.finish();
    }

    @Override
    public void chatFresh() {
        log_w("chatFresh --");
        messageHelper.getNewMessages();
    }


    /**
     * The first call builds the adapter over chatMessages and jumps to the end. Later calls only
     * notify it, because chatMessages has already been edited in place.
     */
    private void freshUI() {
        if (mAdapter == null) {
            mAdapter = new ChatPrivateAdapter(this, rootView, chatMessages, listView);
            mAdapter.setEmptyString("没有聊天记录");
            listView.setAdapter(mAdapter);
            listView.setSelection(mAdapter.getCount());
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private class EditClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Tapping the text box closes the attachment panel.
            addView.setVisibility(View.GONE);
        }

    }

    private class OnTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkSendable();
        }

    }

    private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {

        @Override
        public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
            // Pull-to-refresh asks the helper for the previous page, which onNextPage inserts at
            // the top.
            messageHelper.getNextPage();
        }

        @Override
        public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {

        }

    }

    private class SizeChangedListener implements XtomListView.XtomSizeChangedListener {

        @Override
        public void onSizeChanged(XtomListView view, int w, int h, int oldw, int oldh) {
            ListAdapter adapter = view.getAdapter();
            if (adapter == null) {
                return;
            }
            // Only a shrinking list, for example a height going from 1200 to 700 px, scrolls to
            // the last row; a growing list keeps its position.
            if (oldh > h) {
                view.setSelection(adapter.getCount());
            }
        }

    }

    private class MessageHelperListener implements ChatMessageHelper.HelperListener {
        /**
         * A single shared runnable lets onUpdate cancel any pending scroll before posting a new
         * one.
         */
        private Runnable bottomRunable = new Runnable() {

            @Override
            public void run() {
                toBottom();
            }

        };

        /**
         * True when there is no adapter yet or the last visible row is the last item, for example
         * 20 items with row 19 visible. Any other position means the user has scrolled up, so new
         * content must not move the view.
         */
        private boolean isNeedToBottom() {
            boolean result = true;
            if (mAdapter != null) {
                int last = listView.getLastVisiblePosition();
                int count = mAdapter.getCount() - 1;
                if (last != count) {
                    result = false;
                }
            }
            return result;
        }

        @Override
        public void onNextPage(ArrayList<ChatMessage> messages) {
            // Older messages are placed at the top in their given order. The selection then moves
            // to index size, the row that was first before the insert, which keeps the view
            // steady. A null page means there is no more history and turns pull-to-refresh off.
            layout.stopRefresh();
            addAll(messages, true);
            freshUI();
            if (messages == null) {
                layout.setRefreshable(false);
                return;
            } else {
                int size = messages.size();
                listView.setSelection(size);
            }
        }

        @Override
        public void onNewMessages(ArrayList<ChatMessage> messages) {
            // Bottom state is measured before rows are added; after the add, the last-visible
            // check would no longer match the new count.
            boolean isBottom = isNeedToBottom();
            addAll(messages, false);
            freshUI();
            if (isBottom) {
                toBottom();
            }
        }

        @Override
        public void onUpdate(ChatMessage message) {
            boolean isBottom = isNeedToBottom();
            addOrUpdate(message, false);
            freshUI();
            if (isBottom) {
                // Any pending scroll is dropped and a single scroll is posted 300 ms later, so a
                // burst of updates causes one jump.
                listView.removeCallbacks(bottomRunable);
                listView.postDelayed(bottomRunable, 300);
            }
        }

        private void toBottom() {
            listView.setSelection(mAdapter.getCount());
        }

        private void addAll(ArrayList<ChatMessage> messages, boolean isTop) {
            if (messages == null) {
                return;
            }
            int size = messages.size();
            // Top inserts walk backwards, each at index 0, so [a, b, c] ends up as a, b, c ahead
            // of the existing rows; new messages are appended in order.
            if (isTop) {
                for (int i = size - 1; i >= 0; i--) {
                    ChatMessage cm = messages.get(i);
                    addOrUpdate(cm, isTop);
                }
            } else {
                for (ChatMessage cm : messages) {
                    addOrUpdate(cm, isTop);
                }
            }
        }

        /**
         * Matches by dxpackid. A new id is added at the top or the bottom. A known id is replaced
         * at the same index and keeps the old voice-playing flag, so a clip that is playing keeps
         * that state through a status update.
         */
        private void addOrUpdate(ChatMessage message, boolean isTop) {
            if (message == null) {
                return;
            }
            ChatMessage cm = contains(message);
            if (cm == null) {
                if (isTop) {
                    chatMessages.add(0, message);
                } else {
                    chatMessages.add(message);
                }
            } else {
                int index = chatMessages.indexOf(cm);
                chatMessages.remove(index);
                message.setVoicePlaying(cm.isVoicePlaying());
                chatMessages.add(index, message);
            }
        }

        /**
         * Linear scan comparing each stored message's dxpackid with the incoming one; it returns
         * the first match or null.
         */
        private ChatMessage contains(ChatMessage message) {
            ChatMessage cm = null;
            for (Iterator<ChatMessage> iterator = chatMessages.iterator(); iterator.hasNext(); ) {
                cm = iterator.next();
                String packid = message.getdxpackid();
                if (cm.getdxpackid().equals(packid)) {
                    return cm;
                }
            }
            return null;
        }

    }

    private class SendListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Sends the raw text, including any surrounding spaces, then clears the box, which
            // also disables the button through checkSendable.
            String content = editText.getText().toString();
            sendText(content);
            editText.setText(null);
        }

    }

    private class CameraListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The photo goes to a new file in the temp dir, and its full path is kept in
            // cameraPath because the request-1 result returns no path. mkdir creates only the last
            // directory level.
            String imageName = XtomBaseUtil.getFileName() + ".jpg";
            Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
            String imageDir = XtomFileUtil.getTempFileDir(mContext);
            cameraPath = imageDir + imageName;
            File file = new File(imageDir);
            if (!file.exists()) {
                file.mkdir();
            }
            File out = new File(file, imageName);
            Uri uri = Uri.fromFile(out);
            it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(it, 1);
        }

    }

    private class AlbumListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Request 0 is handled by album, which resolves the picked Uri to a file path.
            Intent it = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(it, 0);
        }

    }

    private class AddListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Hides the keyboard, then toggles the attachment panel.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            if (addView.getVisibility() == View.VISIBLE) {
                addView.setVisibility(View.GONE);
            } else {
                addView.setVisibility(View.VISIBLE);
            }
        }

    }

    private class VoiceListener implements View.OnClickListener {

        public VoiceListener() {
            // The RecordView is created once, when setListener builds this listener, and is reused
            // for every tap.
            recordView = new RecordView(ChatPrivateActivity.this);
            recordView.setRecordListener(new VoiceRecordListener());
        }

        @Override
        public void onClick(View v) {
            recordView.show();
        }

    }

    private class VoiceRecordListener implements RecordView.RecordListener {

        @Override
        public void OnFinished(String path, String duration) {
            // An empty path means nothing was recorded. Otherwise the clip is uploaded as keytype
            // 14 with the duration string supplied by RecordView.
            voicePath = path;
            voiceDuration = duration;
            if (isNull(voicePath)) {
                log_i("不用发送录音");
            } else {
                User user = getApplicationContext().getLoginUser();
                getNetWorker().fileUpload(user.getToken(), "14", "0", voiceDuration, "0", voicePath);
            }
        }

    }

    private class BackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * These are set by the inner listeners; cameraPath must keep its value until the camera result
     * returns.
     */
    private RecordView recordView;
    private String voicePath;
    private String voiceDuration;
    private String cameraPath;

    private class CompressPicTask extends AsyncTask<String, Void, Integer> {
        /**
         * Written on the background thread and read in onPostExecute on the main thread after
         * doInBackground has returned.
         */
        String compressPath;

        @Override
        protected Integer doInBackground(String... params) {
            try {
                String path = params[0];
                String savedir = XtomFileUtil.getTempFileDir(mContext);
                compressPath = XtomImageUtil.compressPictureWithSaveDir(path, 3000, 640, 100, savedir, mContext);
                return 0;
            } catch (IOException e) {
                return 1;
            }
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog("正在压缩图片");
        }

        @Override
        protected void onPostExecute(Integer result) {
            cancelProgressDialog();
            switch (result) {
                case 0:
                    User user = getApplicationContext().getLoginUser();
                    // Compressed images upload as keytype 13; the argument slot that carries the
                    // duration for voice and video is "0".
                    getNetWorker().fileUpload(user.getToken(), "13", "0", "0", "0", compressPath);
                    break;
                case 1:
                    showTextDialog("图片压缩失败");
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Opens a generic video picker under request 2, whose result albumVideo resolves.
     */
    private class VideoListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Starts CameraActivity under request 3, whose returned Uri recordVideo resolves.
     */
    private class RecordListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent it = new Intent(mContext, CameraActivity.class);
            mContext.startActivityForResult(it, 3);
        }
    }
}
