/*
 * Caches the home feed, the diary list, the friends-group list and chat messages in tables of a
 * content provider so they can be shown again later. Each read, write or clear runs on a new
 * worker thread. Readers rebuild bean lists from cursors and pass them to a listener through a
 * Handler bound to the thread that built the helper. The three feed lists replace their table
 * wholesale, and each entry's reviews go into one shared review table, linked by a computed
 * integer key that the readers follow back. Chat messages are only appended, each tagged with the
 * login and friend ids and a strictly increasing local timestamp, and are read back 15 per page.
 */
package com.ralvivel.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.ralvivel.server.bean.DiaryHomeInfo;
import com.ralvivel.server.bean.FriendsGroupInfo;
import com.ralvivel.server.bean.HomeInfo;
import com.ralvivel.server.bean.MessageInfo;
import com.ralvivel.server.bean.ReviewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Each read, write and clear method returns at once after starting a worker thread; writers give
 * no completion signal, while readers report through their listener.
 */
public class OfflineDataHelper {

    /**
     * Created by the first getInstance call and kept for the life of the process; the constructor
     * is public, so other instances can exist beside it, each with its own Handler and its own
     * lock for index rewrites.
     */
    private static OfflineDataHelper mInstance;
    /**
     * Holds the application context, so the helper keeps no reference to an Activity passed in; it
     * is used only to reach the ContentResolver.
     */
    private Context mContext;

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs the
     * helper (that thread must have one), and every listener callback runs there.
     */
    private Handler mHandler = new Handler();

    /**
     * Later calls ignore their context argument and return the first instance.
     */
    public static OfflineDataHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new OfflineDataHelper(context);
        }

        return mInstance;
    }

    public OfflineDataHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public void writeIndexData(final List<HomeInfo> list) {
        // The list is read on this worker thread after the method returns, so changes the caller
        // makes to it meanwhile affect what gets written.
        new Thread() {
            @Override
            public void run() {
              // page 1 is loaded twice on start (onActivityCreated, onResume): one rewrite at a time
              synchronized (OfflineDataHelper.this) {
                ContentResolver cr = mContext.getContentResolver();
                Uri uri = Uri.parse("content://com.kinderarten.provider/kindergarten_index");
                // Clears the whole index table first, so after the loop it holds exactly the given
                // list, in list order; an empty list leaves it empty.
                cr.delete(uri, null, null);
                for (int i = 0; i < list.size(); i++) {
                    HomeInfo hi = list.get(i);
                    ContentValues values = new ContentValues();
                    // Three times the row position plus 250 is the key that links an entry to its rows
                    // in the shared review table (diary 251, friends 252: the keys never meet). The
                    // same key is used for lookup in readIndexData.
                    int id = i * 3 + 250;
                    // Position i = 4 gives 4*3+250 = 262; readIndexData reads this column back to
                    // find the entry's reviews.
                    values.put("_data_id", id);
                    values.put("_bg", hi.getBg());
                    values.put("_con", hi.getCon());
                    values.put("_date", hi.getDate());
                    values.put("_img", hi.getImg());
                    values.put("_newflag", hi.getIsnew());
                    values.put("_reviewcnt", hi.getReviewcnt());
                    values.put("_snd", hi.getSnd());
                    values.put("_tag", hi.getTag());
                    values.put("_type", hi.getType());
                    values.put("_tagvalue", hi.getTagvalue());
                    values.put("_zancnt", hi.getZancnt());
                    values.put("_zanlist", hi.getZanlist());
                    cr.insert(uri, values);

                    // insert review
                    List<HomeInfo.HomeInfoReview> riList = hi.getReview();
                    Uri reviewUri = Uri.parse("content://com.kinderarten.provider/kindergarten_review");
                    // Old reviews for this key are removed whether or not the new entry has
                    // reviews, so an entry without reviews shows none of the previous one's.
                    cr.delete(reviewUri, "_review_data_id=" + id, null);
                    // A null or empty review list writes no review rows, so readIndexData will
                    // leave that entry's review unset.
                    if (riList != null && riList.size() > 0) {
                        for (HomeInfo.HomeInfoReview review : riList) {
                            ContentValues cv = new ContentValues();
                            cv.put("_review_data_id", id);
                            cv.put("_review_author", review.getAuthor());
                            cv.put("_review_con", review.getCon());
                            cr.insert(reviewUri, cv);
                        }
                    }
                }
              }
            }
        }.start();
    }

    /** 读取首页网络缓存数据 */
    public void readIndexData(final OnReadIndexDataListener listener) {
        // No sort order is passed, so the list comes back in whatever order the provider's query
        // returns.
        new Thread() {
            @Override
            public void run() {
                ContentResolver cr = mContext.getContentResolver();
                Uri uri = Uri.parse("content://com.kinderarten.provider/kindergarten_index");

                Cursor cursor = cr.query(uri, null, null, null, null);
                // Stays null when the cursor is null or the table is empty, so the listener gets
                // null rather than an empty list in both cases.
                List<HomeInfo> hiList = null;
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        hiList = new ArrayList<HomeInfo>();
                        // moveToFirst is needed before the do-while because the body reads a row
                        // before advancing; the getCount check above guarantees a first row
                        // exists.
                        cursor.moveToFirst();
                        do {
                            HomeInfo hi = new HomeInfo();
                            // Columns are looked up by name on each row, so the reading order here
                            // need not match the write order, but each name must match what
                            // writeIndexData put.
                            hi.setBg(cursor.getInt(cursor.getColumnIndex("_bg")));
                            hi.setCon(cursor.getString(cursor.getColumnIndex("_con")));
                            hi.setDate(cursor.getString(cursor.getColumnIndex("_date")));
                            hi.setImg(cursor.getString(cursor.getColumnIndex("_img")));
                            hi.setIsnew(cursor.getInt(cursor.getColumnIndex("_newflag")));
                            hi.setSnd(cursor.getString(cursor.getColumnIndex("_snd")));
                            hi.setReviewcnt(cursor.getInt(cursor.getColumnIndex("_reviewcnt")));
                            hi.setTag(cursor.getInt(cursor.getColumnIndex("_tag")));
                            hi.setTagvalue(cursor.getString(cursor.getColumnIndex("_tagvalue")));
                            hi.setType(cursor.getInt(cursor.getColumnIndex("_type")));
                            hi.setZancnt(cursor.getInt(cursor.getColumnIndex("_zancnt")));
                            hi.setZanlist(cursor.getString(cursor.getColumnIndex("_zanlist")));

                            // read review
                            int id = cursor.getInt(cursor.getColumnIndex("_data_id"));
                            Uri reviewUri = Uri.parse("content://com.kinderarten.provider/kindergarten_review");
                            Cursor reviewCursor = cr.query(reviewUri, null, "_review_data_id=" + id,
                                    null, null);
                            if (reviewCursor != null) {
                                // With no matching review rows, setReview is not called and the
                                // bean keeps whatever review value it was constructed with.
                                if (reviewCursor.getCount() > 0) {
                                    List<HomeInfo.HomeInfoReview> riList = new ArrayList<HomeInfo.HomeInfoReview>();
                                    reviewCursor.moveToFirst();
                                    do {
                                        HomeInfo.HomeInfoReview ri = new HomeInfo.HomeInfoReview();
                                        ri.setAuthor(reviewCursor.getString(reviewCursor
                                                .getColumnIndex("_review_author")));
                                        ri.setCon(reviewCursor.getString(reviewCursor
                                                .getColumnIndex("_review_con")));

                                        riList.add(ri);
                                    } while (reviewCursor.moveToNext());

                                    hi.setReview(riList);
                                }

                                // Closed whenever a cursor was returned, including the empty case,
                                // before moving on to the next entry.
                                reviewCursor.close();
                            }

                            hiList.add(hi);
                        } while (cursor.moveToNext());
                    }

                    cursor.close();
                }

                // Copied into a final local because the anonymous Runnable below can only capture
                // final variables, and hiList is reassigned above.
                final List<HomeInfo> infoList = hiList;
                // With a null listener the rows are still read and then dropped.
                if (listener != null) {
                    // Posting hands the list to the Handler's thread, so listener code runs there
                    // and not on this worker thread.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            listener.onReadIndexData(infoList);
                        }
                    });
                }
            }

        }.start();
    }

    /**
     * Same pattern as writeIndexData: clear the table, insert each entry, and replace that entry's
     * reviews (none when it has none). Here the key is three times the position plus 251.
     */
    public void writeDiaryData(final List<DiaryHomeInfo> list) {
        new Thread() {
            @Override
            public void run() {
                ContentResolver cr = mContext.getContentResolver();
                Uri uri = Uri.parse("content://com.kinderarten.provider/kindergarten_diary");
                // Wiping the diary table leaves index and friends-group rows alone; reviews are
                // handled per key below because the review table is shared.
                cr.delete(uri, null, null);
                for (int i = 0; i < list.size(); i++) {
                    DiaryHomeInfo dhi = list.get(i);
                    ContentValues values = new ContentValues();
                    // Position 2 gives 2*3+251 = 257; diary keys all leave remainder 2 when
                    // divided by 3, index keys remainder 1 and friends-group keys remainder 0,
                    // which is why the three lists can share one review table.
                    int id = i * 3 + 251;
                    values.put("_data_id", id);
                    values.put("_bg", dhi.getBg());
                    values.put("_con", dhi.getCon());
                    values.put("_date", dhi.getDate());
                    // _diaryid holds the bean's own identifier, separate from the cache key in
                    // _data_id.
                    values.put("_diaryid", dhi.getDiaryid());
                    values.put("_img", dhi.getImg());
                    values.put("_snd", dhi.getSnd());
                    values.put("_reviewcnt", dhi.getReviewcnt());
                    values.put("_zancnt", dhi.getZancnt());
                    values.put("_zanlist", dhi.getZanlist());

                    cr.insert(uri, values);

                    // insert review
                    List<DiaryHomeInfo.DiaryHomeReview> riList = dhi.getReview();
                    Uri reviewUri = Uri.parse("content://com.kinderarten.provider/kindergarten_review");
                    // Removes only the reviews under this key, so index and friends-group reviews
                    // stored under other keys are untouched.
                    cr.delete(reviewUri, "_review_data_id=" + id, null);
                    if (riList != null && riList.size() > 0) {
                        for (DiaryHomeInfo.DiaryHomeReview review : riList) {
                            ContentValues cv = new ContentValues();
                            cv.put("_review_data_id", id);
                            cv.put("_review_author", review.getAuthor());
                            cv.put("_review_con", review.getCon());
                            cr.insert(reviewUri, cv);
                        }
                    }

                }
            }
        }.start();
    }

    /** 读取宝宝日记本缓存数据 */
    public void readDiaryData(final OnReadDiaryDataListener listener) {
        // Mirrors readIndexData: null goes to the listener when the cursor is null or the diary
        // table is empty, otherwise one bean per row with its reviews attached.
        new Thread() {
            @Override
            public void run() {
                ContentResolver cr = mContext.getContentResolver();
                Uri uri = Uri.parse("content://com.kinderarten.provider/kindergarten_diary");

                Cursor cursor = cr.query(uri, null, null, null, null);
                List<DiaryHomeInfo> hiList = null;
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        hiList = new ArrayList<DiaryHomeInfo>();
                        cursor.moveToFirst();
                        do {
                            DiaryHomeInfo dhi = new DiaryHomeInfo();
                            dhi.setCon(cursor.getString(cursor.getColumnIndex("_con")));
                            dhi.setZancnt(cursor.getInt(cursor.getColumnIndex("_zancnt")));
                            dhi.setZanlist(cursor.getString(cursor.getColumnIndex("_zanlist")));
                            dhi.setBg(cursor.getInt(cursor.getColumnIndex("_bg")));
                            dhi.setDate(cursor.getString(cursor.getColumnIndex("_date")));
                            dhi.setImg(cursor.getString(cursor.getColumnIndex("_img")));
                            dhi.setSnd(cursor.getString(cursor.getColumnIndex("_snd")));
                            dhi.setDiaryid(cursor.getString(cursor.getColumnIndex("_diaryid")));
                            dhi.setReviewcnt(cursor.getInt(cursor.getColumnIndex("_reviewcnt")));

                            // read review
                            int id = cursor.getInt(cursor.getColumnIndex("_data_id"));
                            Uri reviewUri = Uri.parse("content://com.kinderarten.provider/kindergarten_review");
                            Cursor reviewCursor = cr.query(reviewUri, null, "_review_data_id=" + id,
                                    null, null);
                            if (reviewCursor != null) {
                                if (reviewCursor.getCount() > 0) {
                                    List<DiaryHomeInfo.DiaryHomeReview> riList = new ArrayList<DiaryHomeInfo.DiaryHomeReview>();
                                    reviewCursor.moveToFirst();
                                    do {
                                        DiaryHomeInfo.DiaryHomeReview ri = new DiaryHomeInfo.DiaryHomeReview();
                                        ri.setAuthor(reviewCursor.getString(reviewCursor
                                                .getColumnIndex("_review_author")));
                                        ri.setCon(reviewCursor.getString(reviewCursor
                                                .getColumnIndex("_review_con")));

                                        riList.add(ri);
                                    } while (reviewCursor.moveToNext());

                                    dhi.setReview(riList);
                                }

                                reviewCursor.close();
                            }

                            hiList.add(dhi);
                        } while (cursor.moveToNext());
                    }

                    cursor.close();
                }

                if (listener != null) {
                    final List<DiaryHomeInfo> diaryList = hiList;
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            listener.onReadDiaryData(diaryList);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Rewrites the friends-group table the same way, with the key being three times the position plus 252.
     */
    public void writeFriendsGroupData(final List<FriendsGroupInfo> list) {
        new Thread() {
            @Override
            public void run() {
                ContentResolver cr = mContext.getContentResolver();
                Uri uri = Uri.parse("content://com.kinderarten.provider/kindergarten_friendsgroup");
                // The table is cleared and then each entry's reviews are replaced per key, the
                // same two-step order as the other writers.
                cr.delete(uri, null, null);
                for (int i = 0; i < list.size(); i++) {
                    FriendsGroupInfo fgi = list.get(i);
                    // Position 0 gives 252 and position 1 gives 255; multiples of 3 never equal an
                    // index key (remainder 1) or a diary key (remainder 2).
                    int id = i * 3 + 252;
                    ContentValues values = new ContentValues();
                    values.put("_data_id", id);
                    values.put("_con", fgi.getCon());
                    values.put("_date", fgi.getDate());
                    values.put("_img", fgi.getImg());
                    values.put("_snd", fgi.getSnd());
                    values.put("_diaryid", fgi.getDiaryid());
                    values.put("_headpic", fgi.getHeadpic());
                    // The bean's userid is stored under column _uid, and readFriendsGroupData
                    // reads it back from there.
                    values.put("_uid", fgi.getUserid());
                    values.put("_uname", fgi.getUname());
                    values.put("_zanlist", fgi.getZanlist());
                    values.put("_zancnt", fgi.getZancnt());
                    values.put("_reviewcnt", fgi.getReviewcnt());
                    cr.insert(uri, values);

                    // insert review
                    List<FriendsGroupInfo.FriendsGroupReview> riList = fgi.getReview();
                    Uri reviewUri = Uri.parse("content://com.kinderarten.provider/kindergarten_review");
                    cr.delete(reviewUri, "_review_data_id=" + id, null);
                    if (riList != null && riList.size() > 0) {
                        for (FriendsGroupInfo.FriendsGroupReview review : riList) {
                            ContentValues cv = new ContentValues();
                            cv.put("_review_data_id", id);
                            cv.put("_review_author", review.getAuthor());
                            cv.put("_review_con", review.getCon());
                            cr.insert(reviewUri, cv);
                        }
                    }
                }
            }
        }.start();
    }

    /** 读取朋友圈缓存数据 */
    public void readFriendsGroupData(final OnReadFriendsDataListener listener) {
        // Same flow as the other readers: a null list for a missing cursor or an empty table, else
        // beans rebuilt by column name with their reviews from the shared table.
        new Thread() {
            @Override
            public void run() {
                ContentResolver cr = mContext.getContentResolver();
                Uri uri = Uri.parse("content://com.kinderarten.provider/kindergarten_friendsgroup");

                Cursor cursor = cr.query(uri, null, null, null, null);
                List<FriendsGroupInfo> fgList = null;
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        fgList = new ArrayList<FriendsGroupInfo>();
                        cursor.moveToFirst();
                        do {
                            FriendsGroupInfo fgi = new FriendsGroupInfo();
                            fgi.setDate(cursor.getString(cursor.getColumnIndex("_date")));
                            fgi.setReviewcnt(cursor.getInt(cursor.getColumnIndex("_reviewcnt")));
                            fgi.setZancnt(cursor.getInt(cursor.getColumnIndex("_zancnt")));
                            fgi.setZanlist(cursor.getString(cursor.getColumnIndex("_zanlist")));
                            fgi.setDiaryid(cursor.getString(cursor.getColumnIndex("_diaryid")));
                            fgi.setCon(cursor.getString(cursor.getColumnIndex("_con")));
                            fgi.setImg(cursor.getString(cursor.getColumnIndex("_img")));
                            fgi.setSnd(cursor.getString(cursor.getColumnIndex("_snd")));
                            fgi.setHeadpic(cursor.getString(cursor.getColumnIndex("_headpic")));
                            fgi.setUname(cursor.getString(cursor.getColumnIndex("_uname")));
                            fgi.setUserid(cursor.getString(cursor.getColumnIndex("_uid")));

                            // read review
                            int id = cursor.getInt(cursor.getColumnIndex("_data_id"));
                            Uri reviewUri = Uri.parse("content://com.kinderarten.provider/kindergarten_review");
                            Cursor reviewCursor = cr.query(reviewUri, null, "_review_data_id=" + id,
                                    null, null);
                            if (reviewCursor != null) {
                                if (reviewCursor.getCount() > 0) {
                                    List<FriendsGroupInfo.FriendsGroupReview> riList = new ArrayList<FriendsGroupInfo.FriendsGroupReview>();
                                    reviewCursor.moveToFirst();
                                    do {
                                        FriendsGroupInfo.FriendsGroupReview ri = new FriendsGroupInfo.FriendsGroupReview();
                                        ri.setAuthor(reviewCursor.getString(reviewCursor
                                                .getColumnIndex("_review_author")));
                                        ri.setCon(reviewCursor.getString(reviewCursor
                                                .getColumnIndex("_review_con")));

                                        riList.add(ri);
                                    } while (reviewCursor.moveToNext());

                                    fgi.setReview(riList);
                                }

                                reviewCursor.close();
                            }

                            fgList.add(fgi);
                        } while (cursor.moveToNext());
                    }

                    // The outer cursor is closed only after every per-entry review cursor has been
                    // opened and closed.
                    cursor.close();
                }

                if (listener != null) {
                    final List<FriendsGroupInfo> fgLst = fgList;
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            listener.onReadFriendsData(fgLst);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Appends one row per message without deleting anything, so repeated calls with overlapping
     * lists store duplicates; rows are scoped to the loginUid and friendUid pair that
     * readMessageData filters on.
     */
    public void writeMessageData(final List<MessageInfo> list, final String loginUid,
            final String friendUid) {
        new Thread() {
            @Override
            public void run() {
                ContentResolver cr = mContext.getContentResolver();
                Uri uri = Uri.parse("content://com.kinderarten.provider/kindergarten_message");
                for (int i = 0; i < list.size(); i++) {
                    MessageInfo info = list.get(i);
                    ContentValues values = new ContentValues();
                    values.put("_login_uid", loginUid);
                    values.put("_friend_uid", friendUid);
                    values.put("_uid", info.getUserid());
                    values.put("_avatar", info.getHeadpic());
                    values.put("_username", info.getUsername());
                    values.put("_type", info.getMsgtype());
                    values.put("_con", info.getCon());
                    values.put("_date", info.getAdate());

                    // 本地插入时间
                    values.put("_local_date", nextLocalDate());
                    // Each message gets its stamp just before its own insert, so later list items
                    // get larger _local_date values and sort as newer in readMessageData.
                    cr.insert(uri, values);
                }
            }
        }.start();
    }

    /**
     * Static, so one sequence is shared by all instances and threads; it starts at 0 in each
     * process, so the first stamp is simply the current time.
     */
    private static long mLastLocalDate;

    /** 本地插入时间：同一毫秒内插入的几条消息也按插入顺序递增，读出时顺序不乱 */
    private static synchronized long nextLocalDate() {
        // Example: with a last stamp of 1000 and the clock still at 1000, max(1000, 1001) gives
        // 1001; if the clock then jumps back to 900, max(900, 1002) gives 1002, so order never
        // reverses within a process.
        mLastLocalDate = Math.max(System.currentTimeMillis(), mLastLocalDate + 1);
        return mLastLocalDate;
    }

    /**
     * Single-message form of the batch writer, with the same columns, the same scoping and one
     * stamp from nextLocalDate.
     */
    public void writeMessageData(final MessageInfo info,
            final String loginUid, final String friendUid) {
        new Thread() {
            @Override
            public void run() {
                ContentResolver cr = mContext.getContentResolver();
                Uri uri = Uri.parse("content://com.kinderarten.provider/kindergarten_message");

                ContentValues values = new ContentValues();
                values.put("_login_uid", loginUid);
                values.put("_friend_uid", friendUid);
                values.put("_uid", info.getUserid());
                values.put("_avatar", info.getHeadpic());
                values.put("_username", info.getUsername());
                values.put("_type", info.getMsgtype());
                values.put("_con", info.getCon());
                values.put("_date", info.getAdate());

                // 本地插入时间
                values.put("_local_date", nextLocalDate());
                cr.insert(uri, values);
            }
        }.start();
    }

    // 分页读取，每页15条，按本地插入时间从旧到新返回
    public void readMessageData(final String loginUid, final String friendsUid, final int page,
            final OnReadMessageDataListener listener) {
        new Thread() {
            @Override
            public void run() {
                ContentResolver cr = mContext.getContentResolver();
                Uri uri = Uri.parse("content://com.kinderarten.provider/kindergarten_message");

                // Both ids are bound as selection arguments, and the rows are sorted newest first
                // by _local_date, so cursor position 0 is the latest message of this conversation.
                Cursor cursor = cr.query(uri, null, "_login_uid=? and _friend_uid=?",
                        new String[] { String.valueOf(loginUid), String.valueOf(friendsUid) },
                        "_local_date DESC");
                List<MessageInfo> infoList = null;
                if (cursor != null) {
                    // page is 1-based: page p covers sorted positions (p-1)*15 to p*15-1, and a
                    // page that starts at or past the row count returns null, e.g. 30 rows with
                    // page 3, since 30 > 30 fails.
                    if (cursor.getCount() > 0 && (cursor.getCount() > ((page - 1) * 15))) {
                        infoList = new ArrayList<MessageInfo>();
                        // Starts at the page's last position, capped at the last row: 40 rows with
                        // page 2 give min(40, 30) - 1 = 29, while 10 rows with page 1 give min(10,
                        // 15) - 1 = 9.
                        int countCursor = (cursor.getCount() < page * 15 ? cursor.getCount()
                                : page * 15) - 1;
                        cursor.moveToPosition(countCursor);
                        int count = 0;
                        // Walking backwards from that start reverses the DESC order, so the page
                        // comes out oldest first: positions 29 down to 15 in the first example, or
                        // 9 down to 0 in the second.
                        do {
                            MessageInfo info = new MessageInfo();
                            // Only these six columns are restored; _login_uid, _friend_uid and
                            // _local_date serve just for filtering and sorting.
                            info.setUserid(cursor.getString(cursor.getColumnIndex("_uid")));
                            info.setCon(cursor.getString(cursor.getColumnIndex("_con")));
                            info.setMsgtype(cursor.getInt(cursor.getColumnIndex("_type")));
                            info.setHeadpic(cursor.getString(cursor.getColumnIndex("_avatar")));
                            info.setAdate(cursor.getString(cursor.getColumnIndex("_date")));
                            info.setUsername(cursor.getString(cursor.getColumnIndex("_username")));
                            infoList.add(info);
                            // The loop ends after 15 rows or when moveToPrevious fails at position
                            // 0, whichever comes first; moveToPrevious runs before the count test,
                            // so the cursor still moves once after the fifteenth row.
                            count++;
                        } while (cursor.moveToPrevious() && count < 15);
                    }

                    cursor.close();
                }

                // As with the other readers, a null list reaches the listener when nothing matched
                // or the page is past the end.
                if (listener != null) {
                    final List<MessageInfo> msgList = infoList;
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            listener.onReadMessageData(msgList);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Receives null, not an empty list, when the index table has no rows.
     */
    public interface OnReadIndexDataListener {
        public void onReadIndexData(List<HomeInfo> hiList);
    }

    public interface OnReadDiaryDataListener {
        public void onReadDiaryData(List<DiaryHomeInfo> hiList);
    }

    public interface OnReadReviewDataListener {
        public void onReadReviewData(List<ReviewInfo> riList);
    }

    public interface OnReadFriendsDataListener {
        public void onReadFriendsData(List<FriendsGroupInfo> fgList);
    }

    /**
     * Receives at most 15 messages, oldest first, or null for a page past the end.
     */
    public interface OnReadMessageDataListener {
        public void onReadMessageData(List<MessageInfo> msgList);
    }

    public interface OnClearMessageDataListener {
        public void onClearMessageData();
    }

    /**
     * Deletes every message row for all login and friend pairs, then posts the callback, so the
     * listener runs only after the delete call has returned.
     */
    public void clearMessageData(final OnClearMessageDataListener listener) {
        new Thread() {
            @Override
            public void run() {
                ContentResolver cr = mContext.getContentResolver();
                Uri uri = Uri.parse("content://com.kinderarten.provider/kindergarten_message");
                cr.delete(uri, null, null);
                if (listener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onClearMessageData();
                        }
                    });
                }
            }
        }.start();
    }

}
