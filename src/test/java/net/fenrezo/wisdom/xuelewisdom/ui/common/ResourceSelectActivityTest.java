package net.fenrezo.wisdom.xuelewisdom.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import device.MediaStoreStandIn;
import net.fenrezo.commons.resourceselect.adapter.ResourceSelectAdapter;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.R;

@RunWith(RobolectricTestRunner.class)
public class ResourceSelectActivityTest extends AppTestBase {

    private final ArrayList<String> images = new ArrayList<>();
    private String video;

    @Before
    public void fillTheGallery() throws IOException {
        MediaStoreStandIn.install();
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        dir.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg", "d.mp4"}) {
            File f = new File(dir, name);
            Files.write(f.toPath(), name.getBytes());
            MediaStoreStandIn.add(f);
            if (name.endsWith(".jpg")) images.add(0, f.getPath());
            else video = f.getPath();
        }
    }

    /** The picker as a caller opens it, with its grids loaded. */
    private ResourceSelectActivity open(java.util.function.Consumer<Activity> show) {
        Activity caller = Robolectric.setupActivity(Activity.class);
        show.accept(caller);
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivityForResult().intent;
        ResourceSelectActivity picker = Robolectric.buildActivity(ResourceSelectActivity.class, intent).setup().get();
        return picker;
    }

    private static RecyclerView grid(ResourceSelectActivity picker, int page) {
        ViewPager pager = picker.findViewById(R.id.vp_resource_select);
        pager.setCurrentItem(page);
        RecyclerView grid = ((ViewGroup) pager).getChildAt(page).findViewById(R.id.rv_list_resource_select);
        waitFor(() -> grid.getAdapter().getItemCount() > 1 && grid.findViewHolderForAdapterPosition(1) != null);
        return grid;
    }

    /** Taps the select mark of the n-th file of the grid (cell 0 takes a new one). */
    private static void select(RecyclerView grid, int n) {
        ResourceSelectAdapter.ViewHolder holder = (ResourceSelectAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(n + 1);
        assertNotNull(holder);
        holder.ivSelect.performClick();
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<String> done(ResourceSelectActivity picker) {
        picker.findViewById(R.id.title_right_text).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        return (ArrayList<String>) Shadows.shadowOf(picker).getResultIntent().getSerializableExtra("PARAM_SELECTED_LIST");
    }

    @Test
    public void twoPickedImagesComeBackAsPaths() {
        ResourceSelectActivity picker = open(a -> ResourceSelectActivity.showImageSelect(a, null, 70, null, 9));
        RecyclerView grid = grid(picker, 0);
        assertEquals(4, grid.getAdapter().getItemCount());
        select(grid, 0);
        select(grid, 2);

        assertEquals(Arrays.asList(images.get(0), images.get(2)), done(picker));
    }

    @Test
    public void picksPastTheLimitsAreRefused() {
        ResourceSelectActivity one = open(a -> ResourceSelectActivity.showImageSelect(a, null, 70, null, 1));
        RecyclerView grid = grid(one, 0);
        select(grid, 0);
        select(grid, 1);
        assertEquals("已达到图片选择数量上限", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(images.get(0)), done(one));

        ResourceSelectActivity both = open(a -> ResourceSelectActivity.showImageAndVideoSelect(a, null, 70, null, 2, 1, 2));
        select(grid(both, 0), 0);
        select(grid(both, 1), 0);
        select(grid(both, 0), 1);
        assertEquals("已达到资源选择数量上限", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(images.get(0), video), done(both));
    }
}
