/*
 * Test screen for the conference signalling messages: each button handler gets the shared service
 * instance, returns quietly unless both it and the stored verify response are non-null, then fills
 * in a content object, wraps it in its message, converts that to IncomingData and sends it. The
 * handlers share no state beyond these two fields and can be called in any order.
 */
package com.lornevo.http.webrtc_conference;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lornevo.R;
import com.calviren.data.VerifyResponse;
import com.lornevo.new_im.NewIMHailStormService;
import com.lornevo.new_im.event.ConferenceGetPeersMessage;
import com.lornevo.new_im.event.ConferenceJoinMessage;
import com.lornevo.new_im.event.ConferencePostMSGMessage;
import com.lornevo.new_im.event.content.ConferenceGetPeersContent;
import com.lornevo.new_im.event.content.ConferenceJoinContent;
import com.lornevo.new_im.event.content.ConferencePostMSGContent;
import com.lornevo.new_im.transport.tcp.data.IncomingData;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

public class TestActivity extends AppCompatActivity {
    private static final String TAG = "TestActivity";
    private EditText mEditText;
    private VerifyResponse mVerifyResponse;
    private NewIMHailStormService mInstance;

    /**
     * Holds subscriptions tied to this screen so that onDestroy can dispose of them together.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        mEditText = findViewById(R.id.et_entercode);
    }


    public void connect(View view) {

        // Reads the code typed into the entry field; an empty or whitespace-free empty string is
        // what TextUtils.isEmpty treats as empty.
        String code = mEditText.getText().toString();
        if (TextUtils.isEmpty(code)) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes every held subscription but leaves the container usable, unlike dispose.
        mCompositeDisposable.clear();
    }

    public void join(View view) {

        // The instance is fetched again on every click and stored in the field, so a later handler
        // sees the latest value even if an earlier one returned early.
        mInstance = NewIMHailStormService.getInstance();

        // Both guards return without feedback, so a click with no verify response or no service
        // instance sends nothing.
        if (mVerifyResponse == null) {
            return;
        }
        if (mInstance == null) {
            return;
        }
        ConferenceJoinMessage joinMessage = new ConferenceJoinMessage();
        ConferenceJoinContent joinContent = new ConferenceJoinContent();
        // Joins with a fixed user id rather than one taken from the verify response or the entry
        // field.
        joinContent.setUserId("5d832df88b24f967f0d04351");
        joinMessage.setContent(joinContent);
        // The message is converted to the transport's IncomingData form before sending; the
        // service only receives that form.
        IncomingData incomingData = joinMessage.toIncomingData();
        mInstance.send(incomingData);


    }


    public void getPeers(View view) {

        mInstance = NewIMHailStormService.getInstance();

        if (mVerifyResponse == null) {
            return;
        }
        if (mInstance == null) {
            return;
        }
        ConferenceGetPeersMessage getPeersMessage = new ConferenceGetPeersMessage();
        ConferenceGetPeersContent getPeersContent = new ConferenceGetPeersContent();
        // Requests four fixed peer ids, and asks for their details as well through
        // setNeedInfos(true).
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("test1");
        arrayList.add("test2");
        arrayList.add("test3");
        arrayList.add("test4");
        getPeersContent.setIds(arrayList);
        getPeersContent.setNeedInfos(true);
        getPeersMessage.setContent(getPeersContent);
        IncomingData data = getPeersMessage.toIncomingData();
        mInstance.send(data);


    }


    public void postMsg(View view) {

        mInstance = NewIMHailStormService.getInstance();

        if (mVerifyResponse == null) {
            return;
        }
        if (mInstance == null) {
            return;
        }

        ConferencePostMSGMessage msgMessage = new ConferencePostMSGMessage();
        ConferencePostMSGContent msgContent = new ConferencePostMSGContent();
        // Posts an empty message body with no target list.
        msgContent.setMsg("");
        msgContent.setTargets(null);
        msgMessage.setContent(msgContent);
        IncomingData data = msgMessage.toIncomingData();
        mInstance.send(data);
    }

}
