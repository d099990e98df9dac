/*
 * Tests MSDKTools: typed reads of the shipped MSDK config, the folder picker started by
 * requestDirectoryPermission, and guest recovery from encrypted files in a granted folder. setUp
 * makes a fresh activity the MSDKPlatform activity, registers GameSide for results and mounts the
 * external-storage documents provider. pickerAnswers takes the intent that MSDKTools started and
 * feeds an answer to MSDKPlatform.onActivityResult with request code 2021, as the game activity
 * would forward it.
 */
package com.tencent.gcloud.msdk.api.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.gcloud.msdk.GameSide;
import com.tencent.gcloud.msdk.api.MSDKPlatform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MSDKToolsTest {

    private static final String GUEST_ID = "0f8fad5b-d9cb-469f-a165-70867728950e";

    private Activity activity;
    private GameSide game;
    /**
     * Collects, in order, each MSDKToolsRet passed to the callback of requestDirectoryPermission.
     */
    private final List<MSDKToolsRet> toolsRets = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MSDKPlatform.initialize(activity);
        game = new GameSide();
        GameSide.mountExternalStorage();
    }

    /**
     * The folder picker that MSDKTools started answers through the game activity's forwarded
     * result.
     */
    private void pickerAnswers(int resultCode, Uri tree) {
        // Fails unless the next started activity is an open-document-tree request with request
        // code 2021.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2021, started.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, started.intent.getAction());
        // A cancel passes null data. A grant passes the tree URI with read and persistable flags,
        // and Android needs the persistable flag before a grant can be kept.
        Intent data = tree == null ? null : new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        MSDKPlatform.onActivityResult(2021, resultCode, data);
    }

    @Test
    public void getConfigReadsTheShippedSettingsByType() {
        assertEquals("Garena", MSDKTools.GetConfig("GARENA_LOGIN_TITLE", "none"));
        // Missing keys give the default, so false here means the key exists with a value that does
        // not read as true.
        assertFalse(MSDKTools.GetConfig("Garena", true));
        assertEquals(6, MSDKTools.GetConfig("MSDK_BIND_UI_VERIFY_CODE_LENGTH", 4));
        // The same stored number reads as an int or a long, following the type of the default.
        assertEquals(6L, MSDKTools.GetConfig("MSDK_BIND_UI_VERIFY_CODE_LENGTH", 4L));
        // Missing keys and values of another type give the default.
        assertEquals("none", MSDKTools.GetConfig("NO_SUCH_KEY", "none"));
        assertEquals(4, MSDKTools.GetConfig("GARENA_LOGIN_TITLE", 4));
        assertEquals(4L, MSDKTools.GetConfig("GARENA_LOGIN_TITLE", 4L));
        // A number is not a boolean, so the default true comes back.
        assertTrue(MSDKTools.GetConfig("MSDK_BIND_UI_VERIFY_CODE_LENGTH", true));
    }

    @Test
    public void directoryPermissionKeepsTheGrantOrReportsACancel() {
        Uri tree = GameSide.treeUri("games");
        MSDKTools.requestDirectoryPermission("games", toolsRets::add);
        pickerAnswers(Activity.RESULT_OK, tree);
        assertEquals(0, toolsRets.get(0).retCode);
        assertEquals(tree.toString(), toolsRets.get(0).link);
        // On a grant the ret carries retCode 0 and the tree URI as its link, and the permission is
        // persisted in the content resolver.
        assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        MSDKTools.requestDirectoryPermission("games", toolsRets::add);
        pickerAnswers(Activity.RESULT_CANCELED, null);
        assertEquals(2, toolsRets.get(1).retCode);
        assertNull(toolsRets.get(1).link);
        // A cancel gives retCode 2 with a null link, and each request adds exactly one ret.
        assertEquals(2, toolsRets.size());
    }

    @Test
    public void thePickerStartsFromTheActivityInFront() {
        // Building a second activity makes it the current one, while the activity from setUp stays
        // the MSDKPlatform activity. The picker must start from the front activity.
        Activity front = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, MSDKPlatform.getActivity());
        assertSame(front, MSDKPlatform.getActivityCur());
        MSDKTools.requestDirectoryPermission("games", toolsRets::add);
        assertEquals(2021, shadowOf(front).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        MSDKPlatform.onActivityResult(2021, Activity.RESULT_CANCELED, null);
        assertEquals(2, toolsRets.get(0).retCode);
    }

    @Test
    public void recoverGuestReadsTheGuestIdFromTheGrantedFolder() throws Exception {
        String folder = activity.getPackageName();
        // Only the id written to guest_info is expected back, not the contents of other.dat or
        // guest_short.
        GameSide.writeGuestFile(activity, folder, "other.dat", "not-a-guest-file-at-all-000000000000");
        GameSide.writeGuestFile(activity, folder, "guest_short", "too short");
        GameSide.writeGuestFile(activity, folder, "guest_info", GUEST_ID);

        MSDKTools.requestRecoverGuest();
        pickerAnswers(Activity.RESULT_OK, GameSide.treeUri(folder));
        JSONObject ret = game.last();
        // Recovery reports to the game rather than to a callback: observerID 901, methodNameID 914
        // and retCode 0, with the id inside extraJson.
        assertEquals(901, ret.getInt("observerID"));
        assertEquals(914, ret.getInt("methodNameID"));
        assertEquals(0, ret.getInt("retCode"));
        assertEquals(GUEST_ID, new JSONObject(ret.getString("extraJson")).getString("guestId"));
    }

    @Test
    public void recoverGuestWithoutGuestFilesReports8() throws Exception {
        // readme.txt holds a valid id, yet recovery in this folder reports retCode 8 on the same
        // methodNameID.
        GameSide.writeGuestFile(activity, "empty", "readme.txt", GUEST_ID);
        MSDKTools.requestRecoverGuest();
        pickerAnswers(Activity.RESULT_OK, GameSide.treeUri("empty"));
        assertEquals(914, game.last().getInt("methodNameID"));
        assertEquals(8, game.last().getInt("retCode"));
    }
}
