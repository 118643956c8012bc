/*
 * Renders a title and subtitle row with a bullet icon. It reuses the subtitle adapter's view
 * holder and data model and adds an image view and a drawable id. getView inflates the bulleted
 * layout only when no row is recycled. On each bind it sets the title, subtitle, bullet drawable
 * and subtitle weight: a marked-out subtitle is drawn in the normal typeface, any other in bold.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.WithSubtitleDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterType;

@DelegateAdapterType(itemType = LoadFullInfoItemTypes.TYPE_WITH_BULLET_AND_SUBTITLE)
public class WithBulletAndSubtitleDelegateAdapter extends WithSubtitleDelegateAdapter {

    @Override
    public View getView(View convertView, ViewGroup parent, LayoutInflater inflater, Object item) {

        if (!(item instanceof WithSubtitleDelegateAdapter.WithSubtitleDataModel)) {
            throw new IllegalArgumentException("Item must be instance of WithSubtitleDataModel");
        }
        WithBulletSubtitleDataModel dataModel = (WithBulletSubtitleDataModel) item;

        // The holder is created only for a newly inflated row and stored in its tag for later
        // binds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_with_bullet_and_subtitle, parent, false);

            //noinspection ConstantConditions
            assert convertView != null;
            WithBulletAndSubtitleViewHolder holder = new WithBulletAndSubtitleViewHolder(convertView);
            convertView.setTag(holder);
        }

        WithBulletAndSubtitleViewHolder holder = (WithBulletAndSubtitleViewHolder) convertView.getTag();
        holder.setText(dataModel.getTitle());
        holder.setSubtitle(dataModel.getData());
        holder.setSubtitle(dataModel.getData());
        // Set on every bind so a recycled row shows the current item's bullet rather than the
        // previous one.
        holder.setBulletDrawableRes(dataModel.getResId());

        if(dataModel.isSubtitleMarkedOut()){
            holder.setSubtitleTypeface(Typeface.NORMAL);
        }
        else{
            holder.setSubtitleTypeface(Typeface.BOLD);
        }

        return convertView;
    }

    /**
     * The parent constructor runs first on the same root view; this class only adds lookup of the
     * bullet image.
     */
    public class WithBulletAndSubtitleViewHolder extends WithSubtitleDelegateAdapter.WithSubtitleViewHolder {

        private ImageView mBullet;

        public WithBulletAndSubtitleViewHolder(View rootView) {
            super(rootView);

            mBullet = (ImageView) rootView.findViewById(R.id.list_item_bullet);
        }

        public void setBulletDrawableRes(int resId){
            mBullet.setImageResource(resId);
        }
    }

    public static class WithBulletSubtitleDataModel extends WithSubtitleDelegateAdapter.WithSubtitleDataModel {

        private int resId;

        /**
         * Leaves the marked-out flag to whatever the parent's two-argument constructor sets.
         */
        public WithBulletSubtitleDataModel(String title, String subTitle, int bulletResId) {
            super(title, subTitle);
            resId = bulletResId;
        }

        public WithBulletSubtitleDataModel(String title, String subtitle, int bulletResId, boolean isMarkedOut) {
            super(title, subtitle, isMarkedOut);
            resId = bulletResId;
        }

        /**
         * Returns the bulleted item type so these models pair with this adapter through its
         * DelegateAdapterType annotation.
         */
        @Override
        public int getType() {
            return LoadFullInfoItemTypes.TYPE_WITH_BULLET_AND_SUBTITLE;
        }

        /**
         * Drawable resource id passed to the bullet image on each bind.
         */
        public int getResId(){
            return resId;
        }
    }
}
