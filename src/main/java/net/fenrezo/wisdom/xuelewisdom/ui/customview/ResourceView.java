/*
 * Shows one M_Resource as a square tile: a type icon, then a thumbnail loaded from a remote small
 * or full url, a local path, or an "add" placeholder for empty slots, plus a checkbox, a delete
 * button and name labels that are shown or hidden per case. Callers set the resourceShow and multi
 * flags, then call one of the setData overloads. The selectable/deletable overload builds on the
 * single-argument one, while the resourceType overload applies its own rules. Tile taps, delete
 * taps and checkbox changes go to a ResourceViewListener, unless resourceShow makes a tap open the
 * file through FileIntentUtils. setChecked and onCheckedChanged share the checkbox's enabled
 * state, so that changes made in code are not reported.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.commons.common.CommonUtil;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.tool.UIUtils;
import net.fenrezo.wisdom.xuelewisdom.utils.FileIntentUtils;
import net.fenrezo.wisdom.xuelewisdom.utils.XLFileExtension;

public class ResourceView extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ImageView iv;
    private CheckBox chk;
    private ImageButton del;
    private TextView tv, tv2;

    private M_Resource resource;
    private ResourceViewListener listener;
    private Context context;

    /**
     * When true, a tap on a resource that has a path or url opens it with FileIntentUtils instead
     * of reaching the listener; setData with resourceType 6 resets it to false.
     */
    private boolean resourceShow = false;
    private boolean multi = false;//多选时图片通过单击回调（不跳转预览）

    /**
     * onClick gets tile taps that do not open the file, onCheckedChanged gets only checkbox
     * changes made while the box is enabled, and onDelete gets delete-button taps.
     */
    public interface ResourceViewListener {
        void onClick(ResourceView v);

        void onCheckedChanged(ResourceView v, boolean checked);

        void onDelete(ResourceView v);
    }

    /**
     * Returns this so it can be chained with setMulti before a setData call.
     */
    public ResourceView setResourceShow(boolean type) {
        resourceShow = type;
        return this;
    }

    public ResourceView setMulti(boolean value) {
        multi = value;
        return this;
    }

    public ResourceView(Context context) {
        this(context, null);
    }

    public ResourceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResourceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);

    }

    /**
     * getDefaultSize with a minimum of 0 takes the spec size for EXACTLY and AT_MOST, and 0 for
     * UNSPECIFIED, so a tile with an unconstrained width measures 0x0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // 以宽度作为高度，保持正方形
        int childWidthSize = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // Passing the exact width spec for both axes makes RelativeLayout measure its children and
        // itself as width x width; a 200px-wide cell becomes 200x200 whatever height its parent
        // offers.
        super.onMeasure(childWidthSize, childWidthSize);
    }

    public static ResourceView create(Context context) {
        return new ResourceView(context);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Attribute 0 of MultiResourceView picks the layout: 0, or no attrs at all, inflates
        // item_resource, and any other value inflates item_resource_sync.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MultiResourceView);
        int type = 0;
        if (ta != null) {
            type = ta.getInt(0, 0);
        }

        if (ta != null) {
            ta.recycle();
        }

        View.inflate(context, type == 0 ? R.layout.item_resource : R.layout.item_resource_sync, this);

        // Both layouts must provide iv, chk, del, tv and tv2, because each is used as soon as it
        // is found.
        iv = (ImageView) this.findViewById(R.id.iv);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setAdjustViewBounds(true);
        chk = (CheckBox) this.findViewById(R.id.chk);
        del = (ImageButton) this.findViewById(R.id.del);
        tv = (TextView) this.findViewById(R.id.tv);
        tv2 = (TextView) this.findViewById(R.id.tv2);
        tv2.setVisibility(GONE);

        // The tile and the delete button share onClick, which tells them apart by comparing the
        // view passed in.
        this.setOnClickListener(this);
        del.setOnClickListener(this);
        chk.setOnCheckedChangeListener(this);
    }

    /**
     * The three loaders differ only in the ImageManager option: none for local paths, the
     * provider's cache-source option for remote images, and the video option for video frames.
     */
    private void loadImage(String url) {
        ImageManager.bindImage(iv, url);
    }

    private void loadImageWithCache(String url) {
        ImageManager.bindImage(iv, url, ImageManager.getCommonProvider().getCacheSourceOption());
    }

    private void loadVideo(String url) {
        ImageManager.bindImage(iv.getContext(), iv, url, ImageManager.getCommonProvider().getVideoOption());
    }

    /**
     * Draws the type icon first, so unknown types and failed loads still show it. A url triggers a
     * remote load. Without a url, the name and checkbox are hidden and the local path or an add
     * placeholder is used. Visibility of del is left to the caller unless the slot is empty.
     */
    public void setData(M_Resource data) {
        resource = data;
        if (resource == null) {
            return;
        }

        // The icon id also decides the branches below, by comparison with icon_video, icon_image
        // and icon_audio.
        int drawableId = XLFileExtension.getIcons(data.getFiletype(), data.getPath());
        iv.setImageResource(drawableId);

        if (!TextUtils.isEmpty(data.getFilename())) {
            tv.setText(data.getFilename());
        }

        if (!TextUtils.isEmpty(data.getUrl())) {
            // Video tiles load the smallurl frame even when it is empty. Other types prefer
            // smallurl and fall back to url.
            if (drawableId == R.mipmap.icon_video) {
                loadVideo(data.getSmallurl());
            } else {
                loadImageWithCache(TextUtils.isEmpty(data.getSmallurl()) ? data.getUrl() : data.getSmallurl());//缩略图小
            }
        } else {
            chk.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
            //del是否可见另外处理


            if (TextUtils.isEmpty(data.getPath())) {
                // No url and no path means an empty slot, so the matching add placeholder replaces
                // the icon. Types other than video, image and audio keep their plain icon.
                del.setVisibility(View.GONE);
                switch (drawableId) {
                    case R.mipmap.icon_video:
                        iv.setImageResource(R.mipmap.ic_add_video);
                        break;
                    case R.mipmap.icon_image:
                        iv.setImageResource(R.mipmap.ic_add_image);
                        break;
                    case R.mipmap.icon_audio:
                        iv.setImageResource(R.mipmap.ic_add_audio);
                        break;
                }
            } else {
                // Local files get a video thumbnail or a decoded image. Audio and other types keep
                // the icon set above.
                if (drawableId == R.mipmap.icon_video) {
                    UIUtils.bindLocalVideoThumb(iv, data.getPath());
                } else if (drawableId == R.mipmap.icon_image) {
                    loadImage(data.getPath());
                }
            }
        }
    }

    /**
     * Applies the selectable and deletable flags only to resources that have a path or url. Empty
     * slots keep the hidden checkbox and delete button that setData(data) set.
     */
    public void setData(M_Resource data, boolean selectable, boolean deletable) {
        resource = data;
        if (resource == null) {
            return;
        }

        setData(data);
        if (TextUtils.isEmpty(data.getPath()) && TextUtils.isEmpty(data.getUrl())) {
            return;
        }

        chk.setVisibility(selectable ? View.VISIBLE : View.GONE);
        del.setVisibility(deletable ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike setData(data), the icon and imageType here come from filetype plus extension. Each
     * resourceType code gets its own branch. In this code "4" goes with video loaders and
     * placeholders, "6" with images and "5" with audio.
     */
    public void setData(M_Resource data, int resourceType) {
        if (resource != data) {
            resource = data;
        }
        if (resource == null) {
            return;
        }

        int drawableId = XLFileExtension.getIcons(data.getFiletype(), data.getExtension());
        iv.setImageResource(drawableId);

        String path = data.getPath();
        String imageType = XLFileExtension.getFileType(data.getFiletype(), data.getExtension());
        chk.setVisibility(View.GONE);
        // Delete is shown only for resourceType 4; the empty-slot branches below hide it again.
        if (resourceType == 4) {
            del.setVisibility(View.VISIBLE);
        } else {
            del.setVisibility(View.GONE);
        }

        tv.setVisibility(View.GONE);
        // Types 5 and 3 centre their picture without cropping. All others crop to fill the square.
        if (resourceType == 5 || resourceType == 3) {
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The courseware icon stays unless a smallurl image loads over it.
        if (resourceType == 5) {
            iv.setImageResource(R.mipmap.ic_courseware);

            if (!TextUtils.isEmpty(data.getSmallurl())) {
                loadImage(data.getSmallurl());
            }
        } else if (resourceType == 4) {
            // A local file's loader is chosen by the raw filetype. The empty-slot placeholder
            // below is chosen by imageType.
            if (!TextUtils.isEmpty(path)) {
                if ("4".equals(data.getFiletype())) {
                    UIUtils.bindLocalVideoThumb(iv, path);
                } else if ("6".equals(data.getFiletype())) {
                    loadImage(path);
                }
                tv.setVisibility(View.GONE);
            } else {
                if ("6".equals(imageType)) {
                    iv.setImageResource(R.mipmap.ic_add_image);
                    tv.setVisibility(View.GONE);
                    chk.setVisibility(View.GONE);
                    del.setVisibility(View.GONE);
                } else if ("4".equals(imageType)) {
                    iv.setImageResource(R.mipmap.ic_add_video);
                    tv.setVisibility(View.GONE);
                    chk.setVisibility(View.GONE);
                    del.setVisibility(View.GONE);
                } else if ("5".equals(imageType)) {
                    iv.setImageResource(R.mipmap.ic_add_audio);
                    tv.setVisibility(View.GONE);
                    chk.setVisibility(View.GONE);
                    del.setVisibility(View.GONE);
                }
            }
        } else if (resourceType == 3) {
            if (!TextUtils.isEmpty(data.getFilename())) {
                tv2.setText(data.getFilename());
                tv2.setVisibility(VISIBLE);
            } else {
                tv2.setVisibility(GONE);
            }
        } else if (resourceType == 6) {
            String url = data.getUrl();

            tv2.setText(data.getFilename());
            tv2.setVisibility(VISIBLE);

            // Forcing resourceShow off sends every later tap to the listener rather than opening
            // the file.
            resourceShow = false;

            if (!TextUtils.isEmpty(url)) {
                if ("4".equals(imageType)) {
                    loadVideo(data.getSmallurl());
                } else {
                    loadImageWithCache(url);
                }
            }
        } else {

            String url = data.getSmallurl();
            // && binds tighter than ||, so url replaces smallurl for images under type 7 and for
            // videos under any type. For example, an image under type 1 uses smallurl, the same
            // image under type 7 uses url, and a video always uses url.
            if (resourceType == 7 && "6".equals(imageType) || "4".equals(imageType)) {
                url = data.getUrl();
            }

            // For videos, the url only decides whether to load remotely. The frame itself comes
            // from the filekey through CommonUtil.getJpgUrlFormVideoUrl.
            if (!TextUtils.isEmpty(url)) {
                if ("4".equals(imageType)) {
                    loadVideo(CommonUtil.getJpgUrlFormVideoUrl(data.getFilekey()));
                } else if ("6".equals(data.getFiletype())) {
                    loadImageWithCache(url);
                }
            } else {
                // With no usable url, a local path is the fallback, with the same video/image
                // split.
                if (!TextUtils.isEmpty(path)) {
                    if ("4".equals(imageType)) {
                        UIUtils.bindLocalVideoThumb(iv, path);
                    } else if ("6".equals(data.getFiletype())) {
                        loadImage(path);
                    }
                }
            }
        }

    }

    public M_Resource getResource() {
        return resource;
    }

    public void setListener(ResourceViewListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        //临时禁用，避免触发选中回调
        chk.setEnabled(false);
        chk.setChecked(checked);
        // Re-enabling brings back forwarding of user taps. The listener never sees this change,
        // because onCheckedChanged runs synchronously while the box is disabled.
        chk.setEnabled(true);
    }

    public void setDeletable(boolean data) {
        del.setVisibility(data ? VISIBLE : GONE);
    }


    /**
     * With a listener and resourceShow set, a resource that has a path or url opens through
     * FileIntentUtils. The exception is filetype "6" in multi mode, which goes to
     * listener.onClick. Otherwise tile taps go to onClick and delete taps go to onDelete.
     */
    @Override
    public void onClick(View v) {

        if (listener != null) {
            if (v == this) {
                if (resourceShow && (!TextUtils.isEmpty(resource.getPath()) || !TextUtils.isEmpty(resource.getUrl()))) {
                    if (multi && "6".equals(resource.getFiletype())) {
                        listener.onClick(this);
                    } else {
                        FileIntentUtils.showFile(context, resource, v);
                    }
                } else {
                    listener.onClick(this);
                }
            } else if (v == del) {
                listener.onDelete(this);
            }
        } else if (resourceShow && (!TextUtils.isEmpty(resource.getPath()) || !TextUtils.isEmpty(resource.getUrl()))) {
            FileIntentUtils.showFile(context, resource, v);
        }


    }

    /**
     * 固定图片展示宽高
     */
    public void setImageSize(int width, int height) {
        // A missing LayoutParams is replaced by a plain one. In both cases setLayoutParams is
        // called again so the new size takes effect on the next layout.
        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        }
        lp.width = width;
        lp.height = height;
        iv.setLayoutParams(lp);
    }

    /**
     * Forwards only while chk is enabled, which is what lets setChecked change the box silently.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (listener != null && chk.isEnabled()) {
            listener.onCheckedChanged(this, isChecked);
        }
    }

    public ImageView getImageView() {
        return iv;
    }

}
