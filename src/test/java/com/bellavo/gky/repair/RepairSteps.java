package com.bellavo.gky.repair;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;
import com.bellavo.gky.attendance.Screens;
import com.priledor.CustomWheelView;
import com.priledor.photoalbum.Bimp;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import campus.CampusServer;

/** Steps the repair tests share. */
final class RepairSteps {

    /** An order as repair/getRepairOrder answers it, with the state fields given. */
    static final String ORDER = "{\"success\":true,\"data\":{\"repairOrder\":{\"orderNum\":\"BX202612140001\",\"fault\":\"水龙头漏水\","
            + "\"dormitory\":\"6号楼312\",\"userXm\":\"李明\",\"userPhone\":\"13812345678\",\"repairUserXm\":\"赵师傅\",%s}}}";

    private RepairSteps() {
    }

    /** The order's screen as a list opens it for the role (null: the inspector's list, which passes none). */
    static RepairDetailActivity detail(CampusServer server, String role, String state) throws Exception {
        server.put("repair/getRepairOrder", String.format(ORDER, state));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairDetailActivity.class).putExtra("orderId", "5001");
        if (role != null) {
            intent.putExtra("type", role);
        }
        long before = Screens.count(server, "repair/getRepairOrder");
        RepairDetailActivity detail = Screens.start(RepairDetailActivity.class, intent);
        CampusTestSupport.waitFor(() -> Screens.count(server, "repair/getRepairOrder") > before);
        CampusTestSupport.waitForRequest(server, "repair/getRepairOrder");
        return detail;
    }

    /** Turns the option wheel of the picker on screen to index and confirms. */
    static void pick(int index) {
        View picker = Screens.popup().getContentView();
        ((CustomWheelView) picker.findViewById(R.id.wheelview_options)).setSeletion(index);
        Screens.click(picker, R.id.btn_options_sure);
    }

    /** Taps the grid's add cell, chooses the album and comes back with a picture, as the album does. */
    static void addPhotoFromAlbum(Activity screen, GridView grid) throws Exception {
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        Screens.click(Screens.dialogView(), R.id.dialog_item2);
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.priledor.photoalbum.PhotoAlbumActivity", album.getComponent().getClassName());
        File picture = new File(screen.getCacheDir(), "album_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bimp.drr.add(picture.getPath());
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, null);
        Screens.idle();
    }
}
