/*
 * Shows lock log records in a list grouped by day, with a title row before each day's records.
 * handleLogData flattens each batch into mData, a mixed list of GroupTitle and IRecordEntity
 * objects. getItemViewType tells the two apart by class, so getView inflates and binds the
 * matching row layout. Record rows load up to three thumbnails asynchronously, and tapping one
 * opens a dialog that loads the image whose address is stored in its tag. isAll lets the final
 * record row show a closing cover view.
 */
package com.elrotix.smartlock.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.Utils.TimeUtil;
import com.elrotix.smartlock.bean.AlarmRecord;
import com.elrotix.smartlock.log.IRecordEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class LogAdapter extends BaseAdapter {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Holds titles and records in display order. After each batch the last element is a record,
     * since every title added is followed by a record from the same batch.
     */
    private List<Object> mData;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * When true, the last record row shows its coverDown view.
     */
    private boolean isAll = false;

    public LogAdapter(List<IRecordEntity> data, Context context) {
        // Set before handleLogData, because building the today title reads a string from the
        // context.
        mContext = context;
        handleLogData(data);
        this.inflater = LayoutInflater.from(context);


    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The ListView passes back only a convertView of the same view type, so the tag read in
        // the bind step below holds the matching holder.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case TYPE_TITLE:
                    TitleViewHolder viewHolder = new TitleViewHolder();
                    convertView = inflater.inflate(R.layout.list_item_log_title, null);
                    viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                    viewHolder.coverView = convertView.findViewById(R.id.coverUp);
                    convertView.setTag(viewHolder);
                    break;
                case TYPE_ITEM:
                    final LogViewHolder logViewHolder = new LogViewHolder();
                    convertView = inflater.inflate(R.layout.list_item_log, null);
                    logViewHolder.icon = (ImageView) convertView.findViewById(R.id.cImage);
                    logViewHolder.coverView = convertView.findViewById(R.id.coverDown);
                    logViewHolder.imgLayout = convertView.findViewById(R.id.imgLayout);
                    logViewHolder.title = (TextView) convertView.findViewById(R.id.title);
                    logViewHolder.time = (TextView) convertView.findViewById(R.id.time);
                    logViewHolder.detail = (TextView) convertView.findViewById(R.id.detail);
                    logViewHolder.img1 = (ImageView) convertView.findViewById(R.id.img1);
                    // One shared listener serves all thumbnails; it takes the image address from
                    // the clicked view's tag, which loadImages sets.
                    logViewHolder.img1.setOnClickListener(imageViewOnClick);
                    logViewHolder.img2 = (ImageView) convertView.findViewById(R.id.img2);
                    logViewHolder.img2.setOnClickListener(imageViewOnClick);
                    logViewHolder.img3 = (ImageView) convertView.findViewById(R.id.img3);
                    logViewHolder.img3.setOnClickListener(imageViewOnClick);
                    convertView.setTag(logViewHolder);
                    break;
            }
        }

        switch (getItemViewType(position)) {
            case TYPE_TITLE:
                final TitleViewHolder viewHolder = (TitleViewHolder) convertView.getTag();
                GroupTitle title = (GroupTitle) getItem(position);
                viewHolder.titleView.setText(title.title);
                // Only the title at the very top shows its coverUp view.
                if (position == 0) {
                    viewHolder.coverView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.coverView.setVisibility(View.INVISIBLE);
                }
                break;
            case TYPE_ITEM:
                final LogViewHolder logViewHolder = (LogViewHolder) convertView.getTag();
                IRecordEntity entity = (IRecordEntity) getItem(position);

                logViewHolder.icon.setImageResource(entity.getLogType().getIcon());
                logViewHolder.time.setText(TimeUtil.TIME_NOT_SECOND_OF_DAY.format(entity.getCreateTime()));
                logViewHolder.title.setText(entity.getLogType().getTitle(mContext));
                logViewHolder.detail.setVisibility(View.VISIBLE);
                String detail = entity.getLogType().getContent(mContext, entity);
                // A record whose log type gives no content hides the detail line instead of
                // leaving it blank.
                if (!TextUtils.isEmpty(detail)) {
                    logViewHolder.detail.setText(entity.getLogType().getContent(mContext, entity));
                    logViewHolder.detail.setVisibility(View.VISIBLE);
                } else {
                    logViewHolder.detail.setVisibility(View.GONE);
                }
                loadImages(entity, logViewHolder);
                if (isAll && position == mData.size() - 1) {
                    logViewHolder.coverView.setVisibility(View.VISIBLE);
                } else {
                    logViewHolder.coverView.setVisibility(View.INVISIBLE);
                }
                break;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type follows the object's class, so getViewTypeCount must stay at 2 to cover both
        // codes.
        return getItem(position) instanceof GroupTitle ? TYPE_TITLE : TYPE_ITEM;
    }

    public void setIsAll(boolean isAll) {
        this.isAll = isAll;
    }

    public boolean isAll() {
        return isAll;
    }

    /**
     * Appends a further batch. A title is inserted before the batch's first record when its day
     * differs from the last record already held.
     */
    public void addLog(List<IRecordEntity> data) {
        // Does not call notifyDataSetChanged; the caller must do that for the new rows to appear.
        handleLogData(data);
    }

    /**
     * 处理log数据 对数据进行分组 以当前日期为今天，否则以获取的第一个日志的时间为需要显示的
     */
    private void handleLogData(List<IRecordEntity> data) {
        // Created here because the constructor calls this method before mData exists.
        if (mData == null) {
            mData = new ArrayList<>();
        }
        // data must not be null; an empty list adds nothing, not even a title.
        if (data.size() != 0) {
            // The leading title is added only when mData is still empty. It reads today when the
            // first record falls on the current day; otherwise it shows that record's date. A later
            // batch gets a title when its first record's day differs from the last record held.
            if (mData.size() == 0) {
                GroupTitle groupTitle = new GroupTitle();
                if (DateUtils.isSameDay(data.get(0).getCreateTime(), new Date())) {
                    groupTitle.title = mContext.getString(R.string.today);
                    // The today title stores the current time, not the record's time.
                    groupTitle.time = new Date();
                    mData.add(0, groupTitle);
                } else {
                    groupTitle.title = TimeUtil.DATE_NOT_YEAR_1.format(data.get(0).getCreateTime());
                    groupTitle.time = data.get(0).getCreateTime();
                    mData.add(0, groupTitle);
                }
            } else if (!DateUtils.isSameDay(data.get(0).getCreateTime(), getLastOne().getCreateTime())) {
                GroupTitle groupTitle = new GroupTitle();
                groupTitle.title = TimeUtil.DATE_NOT_YEAR_1.format(data.get(0).getCreateTime());
                groupTitle.time = data.get(0).getCreateTime();
                mData.add(groupTitle);
            }

            mData.add(data.get(0));
            // Example: a batch of Mon 10:00, Mon 09:00 and Sun 22:00 added to an empty list on a
            // Tuesday gives a Mon title, both Mon records, a Sun title and the Sun record.
            for (int i = 1; i < data.size(); i++) {
                // Each record is compared only with the one before it, so records of one day that
                // are not adjacent get separate titles.
                if (!DateUtils.isSameDay(data.get(i).getCreateTime(), data.get(i - 1).getCreateTime())) {
                    GroupTitle groupTitle = new GroupTitle();
                    groupTitle.title = TimeUtil.DATE_NOT_YEAR_1.format(data.get(i).getCreateTime());
                    groupTitle.time = data.get(i).getCreateTime();
                    mData.add(groupTitle);
                }
                mData.add(data.get(i));
            }

        }
    }

    public IRecordEntity getLastOne() {
        // Returns null when nothing is held; the cast holds because handleLogData never leaves a
        // title last.
        return mData == null || mData.isEmpty() ? null : (IRecordEntity) mData.get(mData.size() - 1);
    }

    public class LogViewHolder {
        ImageView icon;
        TextView time;
        TextView title;
        TextView detail;
        ImageView img1;
        ImageView img2;
        ImageView img3;
        View coverView;
        View imgLayout;

    }

    public class TitleViewHolder {
        TextView titleView;
        View coverView;
    }

    /**
     * list分割title
     */
    private class GroupTitle {
        String title;
        Date time;
    }


    /**
     * 给缩略图添加监听
     */
    private View.OnClickListener imageViewOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            View imgEntryView = LayoutInflater.from(mContext).inflate(R.layout.dialog_photo_entry, null); // 加载布局
            // Each tap builds a new dialog, and its image view stays empty until the full image
            // finishes loading.
            final Dialog dialog = new Dialog(mContext, R.style.NobackDialog);
            final ImageView img = (ImageView) imgEntryView.findViewById(R.id.large_image);
            // The address is the tag set in loadImages; null size and options leave the library
            // defaults in effect.
            ImageLoader.getInstance().loadImage(String.valueOf(v.getTag()), null, null, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    img.setImageBitmap(loadedImage);
                }
            });
            int mScreenWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            // With an Activity context the dialog is as wide as the display in pixels; otherwise
            // it uses MATCH_PARENT.
            if (mContext instanceof Activity) {
                Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
                mScreenWidth = display.getWidth();  // 屏幕宽（像素，如：480px）dialog.setcontentview修改宽具体数值
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);  // 新建一个显示器参数
            dialog.setContentView(imgEntryView, lp);            // 在对话框中显示图像，根据图像布局设置对话框大小
            dialog.setCanceledOnTouchOutside(true);             // 使用outside事件取消dialog
            dialog.show();
            // Tapping the image area closes the dialog, and so does touching outside it.
            imgEntryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
    };


    /**
     * 图片预加载
     */
    private void loadImages(IRecordEntity entity, final LogViewHolder viewHolder) {   //  异步 加载图片
        final JSONArray imgs = entity.getImages();
        // Thumbnails are decoded for a square whose two sides both use log_catch_image_width.
        ImageSize mImageSize = new ImageSize(
                mContext.getResources().getDimensionPixelOffset(R.dimen.log_catch_image_width),
                mContext.getResources().getDimensionPixelOffset(R.dimen.log_catch_image_width));
        // RGB_565 uses two bytes per pixel instead of four, and thumbnails are cached both in
        // memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        if (imgs == null || imgs.length() <= 0) {
            // A record without images hides the whole image strip.
            viewHolder.imgLayout.setVisibility(View.GONE);
        } else {
            viewHolder.imgLayout.setVisibility(View.VISIBLE);
            try {
                int length = imgs.length();
                // The cases fall through. Three images fill img1, img2 and img3 from indexes 2, 1
                // and 0; two fill img2 and img3 from 1 and 0; one fills only img3 from 0. A longer
                // array fills the three slots from its first three. Slots left unfilled are hidden,
                // so a reused row shows none of the earlier record's pictures.
                viewHolder.img1.setVisibility(length >= 3 ? View.VISIBLE : View.INVISIBLE);
                viewHolder.img2.setVisibility(length >= 2 ? View.VISIBLE : View.INVISIBLE);
                switch (Math.min(length, 3)) {
                    case 3:
                        // Each address joins a fixed base, the entity's serial and the part
                        // returned by getImageUrl.
                        final String imageUrl1 = "https://www.lockcloud.example/alarmImg/"
                                + entity.getSerial() + "/" + getImageUrl(entity, 2);
                        // The tag records which address this slot now wants; the click dialog also
                        // opens it.
                        viewHolder.img1.setTag(imageUrl1);
                        // Black shows until the download finishes, so a reused row does not keep
                        // the previous record's picture in the meantime.
                        viewHolder.img1.setImageResource(android.R.color.black);
                        ImageLoader.getInstance().loadImage(
                                imageUrl1, mImageSize, options,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(
                                            String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        // A recycled row may be rebound to another record before
                                        // this load ends; the tag check discards a bitmap that no
                                        // longer matches.
                                        if (viewHolder.img1.getTag().equals(imageUrl1)) {
                                            viewHolder.img1.setImageBitmap(loadedImage);
                                        }
                                    }
                                });
                    case 2:
                        final String imageUrl2 = "https://www.lockcloud.example/alarmImg/"
                                + entity.getSerial() + "/" + getImageUrl(entity, 1);
                        viewHolder.img2.setTag(imageUrl2);
                        viewHolder.img2.setImageResource(android.R.color.black);
                        ImageLoader.getInstance().loadImage(
                                imageUrl2, mImageSize, options,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(
                                            String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        if (viewHolder.img2.getTag().equals(imageUrl2)) {
                                            viewHolder.img2.setImageBitmap(loadedImage);
                                        }
                                    }
                                });
                    case 1:
                        final String imageUrl3 = "https://www.lockcloud.example/alarmImg/"
                                + entity.getSerial() + "/" + getImageUrl(entity, 0);
                        viewHolder.img3.setTag(imageUrl3);
                        viewHolder.img3.setImageResource(android.R.color.black);
                        ImageLoader.getInstance().loadImage(
                                imageUrl3, mImageSize, options,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(
                                            String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        if (viewHolder.img3.getTag().equals(imageUrl3)) {
                                            viewHolder.img3.setImageBitmap(loadedImage);
                                        }
                                    }
                                });
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String getImageUrl(IRecordEntity entity, int pos) throws JSONException {
        // AlarmRecord images are objects whose img field holds the part appended to the address;
        // other records hold plain strings. A missing index or field throws JSONException.
        if (entity instanceof AlarmRecord) {
            return entity.getImages().getJSONObject(pos).getString("img");
        } else {
            return entity.getImages().getString(pos);
        }
    }

}
