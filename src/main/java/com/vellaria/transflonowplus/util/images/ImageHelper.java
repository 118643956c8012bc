/*
 * Offers image-source chooser dialogs for either a leg or a full load, through two DialogFragment
 * classes that differ only in item type. getInstance stores the item in the arguments Bundle, and
 * onAttach reads it back and takes the hosting activity as the ImageChooserListener. A tapped list
 * entry is reported as scanWith or findNearest. The Cancel button or a back-key cancel is reported
 * as onCancel. Each callback receives the stored item, which is null when none was given.
 */
package com.vellaria.transflonowplus.util.images;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.loads.LegModel;
import com.vellaria.transflonowplus.data.model.loads.LoadFullModel;
import com.vellaria.transflonowplus.util.LogUtils;

public class ImageHelper {

    /**
     * Callbacks the host activity must implement; T is the item the dialog was opened for.
     */
    public interface ImageChooserListener<T> {

        public void scanWith(T item);

        public void findNearest(T item);

        public void onCancel(T item);
    }

    /**
     * The leg may be null; the dialog then shows the generic source list without a title.
     */
    public static DialogFragment createChooserDialog(LegModel leg) {

        return ImageSourceChooserDialog.getInstance(leg);
    }


    public static DialogFragment createChooserDialog(LoadFullModel load) {

        return ImageSourceChooserDialogFullLoad.getInstance(load);
    }

    /**
     * Must be created through getInstance, since onAttach reads the leg from getArguments(), which
     * is null for a fragment built without arguments.
     */
    public static class ImageSourceChooserDialog extends DialogFragment {

        private static final String TAG = LogUtils.makeLogTag(ImageSourceChooserDialog.class);

        /**
         * Positions in the chooser string arrays; any further entries fall to the default branch
         * and trigger no callback.
         */
        private static final int SCAN_WITH = 0;

        private static final int FIND_NEAREST = 1;

        private static String EXTRA_LEG = "extra_leg";

        private LegModel mLeg;

        private ImageChooserListener mListener;

        @Override
        public void onAttach(Activity activity) {

            super.onAttach(activity);

            // Runs again whenever the fragment is reattached, so after recreation the leg and
            // listener come back from the arguments and the current activity.
            try {
                mLeg = getArguments().getParcelable(EXTRA_LEG);
                mListener = (ImageChooserListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement ImageChooserListener");
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {


            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // A leg selects the titled drop-off list; without one the generic list is shown and
            // its callbacks receive null.
            if (mLeg != null) {
                builder.setTitle(R.string.dialog_title_need_a_sign);
                builder.setItems(R.array.labels_dropoff_image_source_chooser,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which) {
                                    case SCAN_WITH:
                                        mListener.scanWith(mLeg);
                                        break;
                                    case FIND_NEAREST:
                                        mListener.findNearest(mLeg);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
            } else
                builder.setItems(R.array.labels_image_source_chooser,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which) {
                                    case SCAN_WITH:
                                        mListener.scanWith(null);
                                        break;
                                    case FIND_NEAREST:
                                        mListener.findNearest(null);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });

            // The Cancel button reports through the listener directly; the cancel listener set
            // below covers the back key.
            AlertDialog create = builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mListener.onCancel(mLeg);
                        }
                    }).create();

            // The fragment itself is the cancel listener, so cancelling the dialog reaches
            // onCancel below.
            create.setOnCancelListener(this);
            // Touching outside therefore does nothing; only a button, a list choice or the back
            // key closes the dialog.
            create.setCanceledOnTouchOutside(false);
            return create;
        }

        @Override
        public void onCancel(DialogInterface dialog) {

            super.onCancel(dialog);
            LogUtils.LOGD(TAG, "onCancel");
            // Reports the cancel with the stored leg, which is null if none was given.
            mListener.onCancel(mLeg);
        }

        public static DialogFragment getInstance(LegModel leg) {

            Bundle extras = new Bundle();
            extras.putParcelable(EXTRA_LEG, leg);

            ImageSourceChooserDialog fr = new ImageSourceChooserDialog();
            fr.setArguments(extras);
            return fr;
        }
    }

    /**
     * Same flow as ImageSourceChooserDialog with a LoadFullModel in place of the leg, and it must
     * likewise be created through getInstance.
     */
    public static class ImageSourceChooserDialogFullLoad extends DialogFragment {

        private static final String TAG = LogUtils.makeLogTag(ImageSourceChooserDialogFullLoad.class);

        private static final int SCAN_WITH = 0;

        private static final int FIND_NEAREST = 1;

        private static String EXTRA_LOAD = "extra_load";

        private LoadFullModel mLoad;

        private ImageChooserListener mListener;

        @Override
        public void onAttach(Activity activity) {

            super.onAttach(activity);

            try {
                // A null load stored by getInstance leaves mLoad null, which gives the untitled
                // generic list.
                mLoad = getArguments().getParcelable(EXTRA_LOAD);
                mListener = (ImageChooserListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement ImageChooserListener");
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {


            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Uses the same title and lists as the leg dialog, so the SCAN_WITH and FIND_NEAREST
            // positions mean the same entries in both.
            if (mLoad != null) {
                builder.setTitle(R.string.dialog_title_need_a_sign);
                builder.setItems(R.array.labels_dropoff_image_source_chooser,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case SCAN_WITH:
                                        mListener.scanWith(mLoad);
                                        break;
                                    case FIND_NEAREST:
                                        mListener.findNearest(mLoad);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
            } else
                builder.setItems(R.array.labels_image_source_chooser,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which) {
                                    case SCAN_WITH:
                                        mListener.scanWith(null);
                                        break;
                                    case FIND_NEAREST:
                                        mListener.findNearest(null);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });

            AlertDialog create = builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mListener.onCancel(mLoad);
                        }
                    }).create();

            create.setOnCancelListener(this);
            create.setCanceledOnTouchOutside(false);
            return create;
        }

        @Override
        public void onCancel(DialogInterface dialog) {

            super.onCancel(dialog);
            LogUtils.LOGD(TAG, "onCancel");
            mListener.onCancel(mLoad);
        }

        public static DialogFragment getInstance(LoadFullModel load) {

            // putParcelable needs a Parcelable load; a null load is stored as null.
            Bundle extras = new Bundle();
            extras.putParcelable(EXTRA_LOAD, load);

            DialogFragment fr = new ImageSourceChooserDialogFullLoad();
            fr.setArguments(extras);
            return fr;
        }
    }
}
