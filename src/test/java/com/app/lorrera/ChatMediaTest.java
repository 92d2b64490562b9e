/*
 * Covers two kinds of chat content beyond text. The first is an album photo that passes through a
 * preview screen before being sent as an image message. The second is an interview invitation put
 * into the chat through the IM message service and accepted from its card. Activity results are
 * handed back by hand with Robolectric's shadowOf, so each returned intent must be fed to
 * ChatActivity in the order the screens produce it. The helpers read the chat's message adapter:
 * last gives the newest message or null, and bindLast scrolls to that message so its row is laid
 * out.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.activity.ChatActivity;
import com.app.lorrera.activity.IMUploadImageActivity;
import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A photo sent in the chat, and the interview invitation card answered in it. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest extends AppTest {

    /**
     * Returns null on an empty chat, so wait conditions can call it before any message exists
     * without an index error.
     */
    private static IMMessage last(ChatActivity chat) {
        ChatMessageAdapter adapter = (ChatMessageAdapter) ((RecyclerView) chat.findViewById(R.id.rv_chatMessage)).getAdapter();
        return adapter.getMessageCount() == 0 ? null : adapter.getMessage(adapter.getMessageCount() - 1);
    }

    /** The last message's row as the list lays it out. */
    private static View bindLast(ChatActivity chat) {
        RecyclerView list = chat.findViewById(R.id.rv_chatMessage);
        ChatMessageAdapter adapter = (ChatMessageAdapter) list.getAdapter();
        // Header rows come before the messages in the adapter, so the newest message sits at the
        // header count plus the message count minus one. For example, one header and 5 messages
        // give 1 + 5 - 1 = 5.
        int position = adapter.getHeaderLayoutCount() + adapter.getMessageCount() - 1;
        // Scrolling and idling first lets the RecyclerView bind a holder at that position, because
        // findViewHolderForAdapterPosition returns null for a position with no bound view.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void m2_anAlbumPhotoIsPreviewedAndSentAsAnImage() throws Exception {
        ChatTest.seekerDevice();
        ChatActivity chat = ChatTest.openJobChat("j1001");
        // A 40 by 30 PNG is written into the cache directory, so the picker result points at a
        // real file whose width can be checked after sending.
        File photo = new File(app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(chat, R.id.tv_chatPicture);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The content picker is answered with the file's Uri, which makes the chat start its
        // preview screen with that file's path.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent previewIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(IMUploadImageActivity.class.getName(), previewIntent.getComponent().getClassName());
        assertEquals(photo.getPath(), previewIntent.getStringExtra("choosePhoto"));
        Activity preview = follow(previewIntent);
        click(preview, R.id.send);
        assertTrue(preview.isFinishing());
        // The preview's result code and intent are passed back to the chat, and that result is
        // what leads to the image message being sent.
        shadowOf(chat).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        assertTrue(idleUntil(() -> last(chat) != null && last(chat).getMsgType() == MsgTypeEnum.image));
        String sent = ((ImageAttachment) last(chat).getAttachment()).getPath();
        assertEquals(shadowOf(preview).getResultIntent().getStringExtra("imagePath"), sent);
        // Decoding the sent path and finding a width of 40 shows that the attachment is a readable
        // image the size of the picked photo.
        assertEquals(40, BitmapFactory.decodeFile(sent).getWidth());
    }

    @Test
    public void m5_anInvitationFromTheServerIsAccepted() throws Exception {
        ChatTest.seekerDevice();
        ChatActivity chat = ChatTest.openJobChat("j1001");
        // The server sends the HR's invitation (interview 7001) into the chat.
        Map<String, Object> invite = new HashMap<>();
        invite.put("inviteId", "7001");
        invite.put("inviteStep", 1);
        IMMessage message = MessageBuilder.createTextMessage("p_1001", SessionTypeEnum.P2P, "面试邀请");
        // The invite id and step travel in the message's remote extension under the inviteInfo
        // key, wrapped in a mutable HashMap.
        message.setRemoteExtension(new HashMap<>(Collections.singletonMap("inviteInfo", invite)));
        // The current account is switched to the HR's id only while sending, so the message comes
        // from the other side. The seeker's id is restored right after.
        NIMClient.setCurrentAccount("c_2001");
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        NIMClient.setCurrentAccount("p_1001");

        assertTrue(idleUntil(() -> last(chat) != null && "面试邀请".equals(last(chat).getContent())));
        View card = bindLast(chat);
        assertEquals("星程科技有限公司向您发出面试邀请", text(card, R.id.tv_content));
        tap(card.findViewById(R.id.tv_agree));
        assertTrue(idleUntil(() -> "已接受面试邀请".equals(ShadowToast.getTextOfLatestToast())));
        // The row is bound again after accepting, so the assertion reads the card's updated extra
        // message.
        assertEquals("已同意，查看详情>>", text(bindLast(chat), R.id.tv_extraMessage));
    }
}
