/*
 * Loads and caches 50x50 contact photos keyed by contact id for a single owner, who supplies the
 * callback. load starts one background task per contact. The task first tries the stored state
 * photo for each of the contact's valid phone numbers, then the contacts-provider photo given by
 * the contact's photoId. Only a newly cached image reports true, and then onPostExecute calls the
 * callback on the UI thread. When nothing is found the cache is left unchanged.
 */
package com.brinofen.rentarix.core.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.brinofen.rentarix.core.structure.SoftHashMap;
import com.brinofen.rentarix.model.contact.Phone;
import com.brinofen.rentarix.model.list.SimpleContact;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.utils.CheckUtil;
import com.brinofen.rentarix.utils.ImageUtil;

import java.util.List;

public class NewContactPhotoLoader {
    
    private ContentResolver mResolver;
    
    private boolean round = false;
    
    private PhotoLoadCallBack callBack;
    
    /**
     * Projection for the Data query: column 0 is _ID and column 1 is the photo blob read by
     * getBlob(1).
     */
    public static final String[] where = new String[] { 
            ContactsContract.Data._ID,
            ContactsContract.CommonDataKinds.Photo.PHOTO };
    
    /**
     * Keyed by contact id rather than phone number, so one entry covers every number of a contact.
     */
    private SoftHashMap<Long, Bitmap> photoCache = new SoftHashMap<Long, Bitmap>(
            12);
    
    public interface PhotoLoadCallBack{
        void onPhotoLoaded();
    }
    
    /**
     * A load that succeeds calls callBack without a null check, so a non-null callback is required
     * whenever load is used.
     */
    public NewContactPhotoLoader(Context context, PhotoLoadCallBack callBack){
        mResolver = context.getContentResolver();
        this.callBack = callBack;
    }
    
    /**
     * Returns null for an id that was never loaded or was removed; the task's long id is boxed to
     * match this key.
     */
    public Bitmap getPhoto(Long id) {
        
        return photoCache.get(id);
    }
    
    public void removePhoto(Long id){
        
        photoCache.remove(id);
    }
    
    public void clearCache(){
        photoCache.clear();
    }
    
    /**
     * A null contact is ignored; each call starts its own task for exactly one contact.
     */
    public void load(SimpleContact contact){
        if(contact == null){
            return;
        }
        try {
            new PhotoLoadTask().execute(new SimpleContact[] { contact });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class PhotoLoadTask extends AsyncTask<SimpleContact, Void, Boolean> {
        
        @Override
        protected Boolean doInBackground(final SimpleContact... contacts) {

            try {
                
                SimpleContact contact = contacts[0];
                
                // The state-photo lookup runs before the cache check, so it is redone and
                // re-cached on every load, even for an id already cached.
                if(loadXPhoto(contact) ){
                    return true;
                }
                
                long id = contact.getId();
                
                // A cached provider photo ends the task with false, so the callback is not fired
                // again.
                if (getPhoto(id) != null) {
                    return false;
                }
                
                long photoId = contact.getPhotoId();
                
                Cursor c = null;
                // A photoId of 0 means no photo row, and the task reports false without querying.
                if (photoId != 0) {
                    try {
                        c = mResolver.query(ContactsContract.Data.CONTENT_URI, where, ContactsContract.Data._ID + " = " + photoId, null, null);
                        if (c != null && c.moveToNext()) {
                            byte[] data = c.getBlob(1);
                            if (data != null) {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                // The source is recycled only when createScaledBitmap returned a
                                // new instance, since it may return the same one.
                                Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
                                if (newBitmap != bitmap) {
                                    bitmap.recycle();
                                }
                                bitmap = newBitmap;
                                // Rounds with a 4f radius and recycles the square intermediate.
                                if(round){
                                    Bitmap round = ImageUtil.getRoundCornerBitmap(bitmap, 4f);
                                    bitmap.recycle();
                                    bitmap = round;
                                }
                                photoCache.put(id, bitmap);
                                return true;
                            }
                        }
                    }catch (Exception e) {
                        
                        e.printStackTrace();
                        
                    } finally {
                        
                        if (c != null) {
                            c.close();
                        }
                    
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                
            }

           // Reached when no photo was found or an exception was caught; the cache keeps whatever
           // it held before.
           return false;
        }

        /**
         * Walks the phone list in order, skips numbers that fail CheckUtil.checkMDN, and caches
         * the first stored state photo under the contact id. Example: with numbers [invalid, valid
         * with no photo, valid with photo], the third number supplies the image. Returns false for
         * a null or empty list.
         */
        private boolean  loadXPhoto(SimpleContact contact) {
            
            long id = contact.getId();
            
            List<Phone> phoneList = contact.getPhoneList();
            
            if (phoneList== null || phoneList.size() <= 0) {
                
                return false;
            }
            
            for(Phone phone:phoneList) {
                
                String mdn = phone.getPhoneNum();
                
                if (!CheckUtil.checkMDN(mdn)) {
                    
                    continue;
                }
                
                Bitmap bitmap = UserSipInfoStorage.getInstance().loadContactStatePhoto(mdn);
                
                if (bitmap != null) {
                    
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
                    
                    if (newBitmap != bitmap) {
                        bitmap.recycle();
                    }
                    
                    bitmap = newBitmap;
                    
                    if (round) {
                       Bitmap round = ImageUtil.getRoundCornerBitmap(bitmap, 4f);
                       bitmap.recycle();
                       bitmap = round;
                    }
                    
                    photoCache.put(id, bitmap);
                    
                    return true;
                }
                
            }
            
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The callback is not null-checked, so a successful load with a null callback throws.
            if(result){
                callBack.onPhotoLoaded();
            }
        }
    }
}
