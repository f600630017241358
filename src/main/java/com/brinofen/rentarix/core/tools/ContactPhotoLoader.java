/*
 * Caches small contact avatars in memory, keyed by phone number, so lists can draw them without
 * reading storage again. One shared instance comes from getInstance, and load starts a background
 * PhotoLoadTask for the first number given. That task tries the stored state photo, then the
 * contacts-provider photo of the cached contact, and otherwise stores a gray placeholder under the
 * number. Real photos are scaled to 50x50 and rounded only when the round flag is set. The single
 * registered callback fires on the UI thread only when the task reports true, meaning a real photo
 * was just cached.
 */
package com.brinofen.rentarix.core.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.brinofen.rentarix.consult.cb.IImageDown;
import com.brinofen.rentarix.consult.util.ConsultImageUtil;
import com.brinofen.rentarix.core.platformtools.BitmapUtil;
import com.brinofen.rentarix.core.structure.SoftHashMap;
import com.brinofen.rentarix.model.list.SimpleContact;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.utils.CheckUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.ImageUtil;
import com.brinofen.rentarix.utils.plugin.ResourceHelper;

import java.io.IOException;

public class ContactPhotoLoader {
    private ContentResolver mResolver;

    private boolean round = false;

    public static ContactPhotoLoader mInstance;

    private PhotoLoadCallBack callBack;

    /**
     * Projection for the Data query: column 0 is the row _ID and column 1 is the photo blob, which
     * is why the task reads getBlob(1).
     */
    public static final String[] where = new String[]{ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Photo.PHOTO};

    /**
     * Shared by both task classes and the public accessors; holds scaled photos and the gray
     * placeholder under the same phone-number keys.
     */
    private SoftHashMap<String, Bitmap> photoCache = new SoftHashMap<String, Bitmap>(20);

    /**
     * Decoded once in the constructor and never replaced; it stays null if the asset cannot be
     * opened.
     */
    private Bitmap mDefaultBitmap = null;

    public interface PhotoLoadCallBack {
        void onPhotoLoaded();
    }

    /**
     * The resolver comes from the given context, while the default avatar is read through the
     * application context from CCPAppManager.
     */
    private ContactPhotoLoader(Context context, PhotoLoadCallBack callBack) {
        mResolver = context.getContentResolver();
        this.callBack = callBack;
        try {
            // An IOException here is swallowed, leaving mDefaultBitmap null, so getDefaultAvatar
            // callers must handle null.
            mDefaultBitmap = BitmapUtil.decodeStream(CCPAppManager.getContext().getAssets()
                .open("avatar/default_nor_avatar.png"), ResourceHelper.getDensity(null));
        } catch (IOException e) {

        }
    }

    /**
     * Returns null for a null or empty number without touching the cache; otherwise the cached
     * entry, which may be the gray placeholder after a failed load.
     */
    public Bitmap getPhoto(String phone) {

        return TextUtils.isEmpty(phone) ? null : photoCache.get(phone);
    }

    /**
     * Created lazily on the first call through the private no-arg constructor, which passes a null
     * callback; setPhotoLoadCallBack supplies it later.
     */
    public static ContactPhotoLoader getInstance() {
        if (mInstance == null) {
            mInstance = new ContactPhotoLoader();
        }
        return mInstance;
    }

    /**
     * Replaces the one callback shared by every pending task; onPostExecute reads the field when
     * it finishes, so whoever registered last is notified.
     */
    public void setPhotoLoadCallBack(PhotoLoadCallBack cb) {
        this.callBack = cb;
    }

    /**
     * Removes by the same phone-number key that putPhotot and the load tasks use.
     */
    public void removePhoto(String id) {

        photoCache.remove(id);
    }

    public void putPhotot(String mobile, Bitmap bitmap) {

        // Rejects a null key, a null bitmap or an already recycled bitmap, so this path never
        // caches a recycled image.
        if (mobile == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }

        photoCache.put(mobile, bitmap);
    }

    private void clearCache() {
        photoCache.clear();
    }

    private ContactPhotoLoader() {
        this(CCPAppManager.getContext(), null);
    }

    /**
     * Only mobiles[0] is read by the task; any further numbers are ignored.
     */
    public void load(String... mobiles) {
        if (mobiles == null) {
            return;
        }
        try {
            new PhotoLoadTask().execute(mobiles);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class PhotoLoadTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(final String... mobiles) {

            try {

                // The stored state photo takes priority; a hit returns true so the callback fires.
                if (loadXPhoto(mobiles[0])) {
                    return true;
                }

                SimpleContact contact = Global.getCacheContact(mobiles[0]);

                // A number already cached ends the task with false, so no callback is fired for
                // it.
                if (contact != null && getPhoto(mobiles[0]) != null) {
                    return false;
                }

                if (contact != null && getPhoto(mobiles[0]) == null) {

                    long photoId = contact.getPhotoId();
                    Cursor c = null;

                    // A photoId of 0 means the contact has no photo row, so no query is made and
                    // the placeholder is stored.
                    if (photoId != 0) {
                        try {
                            c = mResolver.query(ContactsContract.Data.CONTENT_URI, where, ContactsContract.Data._ID + " = " + photoId, null, null);
                            if (c != null && c.moveToNext()) {
                                byte[] data = c.getBlob(1);
                                if (data != null) {
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                    // createScaledBitmap may return the same instance when the
                                    // size already matches, so the source is recycled only when a
                                    // new bitmap was made.
                                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
                                    if (newBitmap != bitmap) {
                                        bitmap.recycle();
                                    }
                                    bitmap = newBitmap;
                                    // Rounds with a 4f corner radius; the intermediate bitmap is
                                    // recycled once the rounded copy exists.
                                    if (round) {
                                        Bitmap round = ImageUtil.getRoundCornerBitmap(bitmap, 4f);
                                        bitmap.recycle();
                                        bitmap = round;
                                    }
                                    photoCache.put(mobiles[0], bitmap);
                                    return true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure falls through to the placeholder below instead of leaving the number
                // uncached.
                e.printStackTrace();

            }

            // no photo found: cache the default gray avatar
            photoCache.put(mobiles[0], Global.getCacheBitmap("icon_touxiang_persion_gray"));
            // Storing the placeholder reports false, so the callback is not triggered for it.
            return false;
        }
        
        /**
         * Returns false for a number that fails CheckUtil.checkMDN or has no stored state photo.
         * Otherwise it caches the scaled image under mdn and returns true.
         */
        private boolean loadXPhoto(String mdn) {
            
            if(!CheckUtil.checkMDN(mdn)) {
                return false;
            }
            Bitmap bitmap = UserSipInfoStorage.getInstance().loadContactStatePhoto(mdn);
            if(bitmap !=null) {
               Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
               if (newBitmap != bitmap) {
                   bitmap.recycle();
               }
               bitmap = newBitmap;
               if(round) {
                   // This path rounds with radius 0f, unlike the 4f used for provider photos.
                   Bitmap round = ImageUtil.getRoundCornerBitmap(bitmap, 0f);
                   bitmap.recycle();
                   bitmap = round;
               }
               photoCache.put(mdn, bitmap);
               return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Checks for null because the singleton starts without a callback.
            if (result && callBack != null) {
                callBack.onPhotoLoaded();
            }
        }
    }

    /**
     * May return null when the asset failed to load in the constructor.
     */
    public Bitmap getDefaultAvatar() {

        return mDefaultBitmap;
    }

    /**
     * Takes two arguments: url[0] is the cache key and url[1] is the address passed to
     * ConsultImageUtil.downLoad. The bitmap is cached from inside the onDownload callback.
     */
    private class PhotoLoadTask2 extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(final String... url) {

            try {
                ConsultImageUtil.downLoad(url[1], new IImageDown() {

                    @Override
                    public void onDownload(String name, Bitmap bitmap) {

                        if (bitmap != null) {
                            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
                            if (newBitmap != bitmap) {
                                bitmap.recycle();
                            }
                            bitmap = newBitmap;
                            if (round) {
                                Bitmap round = ImageUtil.getRoundCornerBitmap(bitmap, 0f);
                                bitmap.recycle();
                                bitmap = round;
                            }
                            photoCache.put(url[0], bitmap);
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Every path returns false, so onPostExecute never calls the callback for this task;
            // callers find the image by reading getPhoto.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result && callBack != null) {
                callBack.onPhotoLoaded();
            }
        }
    }
    /**
     * Expects list[0] as the cache key and list[1] as the download address.
     */
    public void load2(String... list) {
        if (list == null) {
            return;
        }
        try {
            new PhotoLoadTask2().execute(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
