package net.fenrezo.wisdom.xuelewisdom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.event.DrawChangeEvent;
import net.fenrezo.wisdom.xuelewisdom.ui.common.CommonWebViewActivity;
import net.fenrezo.wisdom.xuelewisdom.ui.common.DownloadActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareResourceFragmentTest extends InClassTestBase {

    private RecyclerView grid(FragmentActivity host) {
        return host.findViewById(R.id.rv_resource_list);
    }

    /** Taps the item at position and returns the screen it opened. */
    private static String open(FragmentActivity host, RecyclerView grid, int position) {
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent next = Shadows.shadowOf(host).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void pushedResourcesFillTheGridAndEachOpensItsScreen() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ShareResourceFragment.newInstance(false)).commitNow();
        share("r1", "1", "http://dl.files.example/files/photo.png", "http://dl.files.example/files/photo.png", "课堂照片");
        share("r2", "2", "http://dl.files.example/files/reading.mp3", "", "课文朗读");
        share("r3", "3", "http://dl.files.example/files/clip.mp4", "", "实验视频");
        share("r4", "5", "http://dl.files.example/files/lesson.pdf", "", "课堂讲义");
        share("r5", "6", "http://pages.example/ppt/1.html", "", "课件");
        RecyclerView grid = grid(host);
        waitFor(() -> grid.getAdapter().getItemCount() == 5);

        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        assertEquals("课件", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_resource_name)).getText().toString());
        ImageView video = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_image);
        waitFor(() -> video.getDrawable() instanceof GlideBitmapDrawable);
        assertTrue("the video's thumbnail", video.getDrawable() instanceof GlideBitmapDrawable);
        assertEquals(CommonWebViewActivity.class.getName(), open(host, grid, 0));
        assertEquals(DownloadActivity.class.getName(), open(host, grid, 1));
        assertEquals(XLVideoActivity.class.getName(), open(host, grid, 2));
        assertEquals(AudioPlayActivity.class.getName(), open(host, grid, 3));
        assertEquals(XLImagePreviewActivity.class.getName(), open(host, grid, 4));
        assertEquals("1800089", backend.last("wisdomclass/pad/BJDot").get("actionId"));

        RxBusManager.getInstance().post(new DrawChangeEvent(true));
        waitFor(() -> ((GridLayoutManager) grid.getLayoutManager()).getSpanCount() == 3);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }
}
