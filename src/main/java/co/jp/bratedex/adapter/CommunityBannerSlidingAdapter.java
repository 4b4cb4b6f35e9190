/*
 * Supplies ViewPager pages, each a single center-cropped ImageView, from either a list of drawable
 * resource ids (type 1) or a list of banner models loaded by URL (type 2). The matching setter
 * must be called before the pager asks for getCount, since both getCount and setPrimaryItem read
 * the list of the chosen type. Any other type yields no pages. An optional TextView receives a
 * position counter.
 */
package co.jp.bratedex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.jp.bratedex.common.Constant;
import co.jp.bratedex.model.CommunityBannerModel;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommunityBannerSlidingAdapter extends PagerAdapter {
    private Context _context;
    private ArrayList<Integer> arrReviewImgId;
    private ArrayList<CommunityBannerModel> arrReviewImgUrl;
    /**
     * Selects the data source: 1 for resource ids, 2 for URL models.
     */
    private int m_type;
    private TextView tvCount = null;

    public CommunityBannerSlidingAdapter(Context context, int type) {
        this._context = context;
        this.m_type = type;
    }
    public void setDataUrl(ArrayList<CommunityBannerModel> data) {
        arrReviewImgUrl = data;
    }

    public void setTextView(TextView textView) {
        tvCount = textView;
    }

    public void setDataResId(ArrayList<Integer> data) {
        arrReviewImgId = data;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (tvCount != null) {
            if (m_type == 1) {
                // Shows a one-based counter, e.g. position 2 of 5 images gives "3/5".
                tvCount.setText((position + 1) + "/" + arrReviewImgId.size());
            } else if (m_type == 2) {
                tvCount.setText((position + 1) + "/" + arrReviewImgUrl.size());
            }
        }
    }

    @Override
    public int getCount() {
        if (m_type == 1) {
            return arrReviewImgId.size();
        } else if (m_type == 2) {
            return arrReviewImgUrl.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a page matches its key by
        // identity.
        return view == ((ImageView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imgView = new ImageView(_context);
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (m_type == 1) {
            imgView.setImageResource(arrReviewImgId.get(position));
        } else if (m_type == 2) {
            ImageLoader.getInstance().displayImage(Constant.SERVER_URL + arrReviewImgUrl.get(position).f_photo, imgView, Constant.display_option);
        }
        // The image view is added to the pager container and returned as the key that destroyItem
        // later removes.
        container.addView(imgView, 0);
        return imgView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((ImageView) object);
    }

}
