/*
 * Wraps Firestore and Firebase Storage for the app's articles, per-user likes and chat messages.
 * Most methods start an asynchronous request and pass the result to a listener callback instead of
 * returning it, often an empty list or -1 on failure. Article documents are keyed by their numeric
 * id as a string, and paging relies on that id: getAllArt moves forward from an id saved in
 * preferences, and getFreshArticle moves backward from an id the caller gives. Images are
 * compressed to JPEG and uploaded under images_art/, and their download URL is either written into
 * an article through addContent or handed back to the caller. Preferences supply the user's email,
 * the author photo and the saved paging index.
 */
package com.fg.womenhistory;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.fg.womenhistory.konstr.FireMsg;
import com.fg.womenhistory.ktl_util.Article;
import com.fg.womenhistory.list.ListenerBack;
import com.fg.womenhistory.list.ListenerData;
import com.fg.womenhistory.list.ListenerMsg;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

public class FirestoreDB {
    private FirebaseFirestore db;
    /**
     * Points at the users collection; each user document, keyed by the email preference, holds a
     * like subcollection with one copy of each liked article keyed by article id.
     */
    private CollectionReference likeUserRef;
    private FirebaseStorage storage = FirebaseStorage.getInstance();
    private final PrefHelper prefHelper = new PrefHelper();
    /**
     * Root of the default storage bucket; every upload below goes to a child path
     * images_art/<name> and reads its download URL back from that same path.
     */
    private StorageReference storageRef = storage.getReference();
    private CollectionReference articleRef;
    private final CollectionReference chatRef;
    /**
     * Callback given at construction; addImageArticle calls onclick(1) on it once the article has
     * been written.
     */
    private MyListener listenFirestore;
    private AnalyticsApplication application;

    public FirestoreDB(MyListener listenFirestore) {
        db = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();
        // Firestore accepts settings only before the instance is used for anything else, so
        // offline persistence has to be set here, before the collection references are created and
        // any query runs.
        db.setFirestoreSettings(settings);
        likeUserRef = db.collection("users");
        articleRef = db.collection("article");
        chatRef = db.collection("chat");
        this.listenFirestore=listenFirestore;
        application = AnalyticsApplication.getInstance();
    }
    /**
     * Scales the image at the given path, uploads it as a JPEG at quality 80 to images_art/str,
     * then stores its download URL in art and writes the article. A null path does nothing. If the
     * file does not decode as an image, or the upload fails, only a log line is written and the
     * article is not written.
     */
    public void addImageFire(String img, String str, Article art) {
        if (img != null) {
            final Uri file = Uri.fromFile(new File(img));
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(img, option);
            if (bitmap == null) {
                Log.i("addImageArticle", "Not an image: " + img);
                return;
            }
            // Scaling happens before compression so the uploaded JPEG is always 560 px on its
            // longer side; a small source image is enlarged to that size.
            Bitmap resizedBitmap = getResizedBitmap(bitmap);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            byte[] data = stream.toByteArray();
            // Logs the payload size divided by 100 with integer division; 45,678 bytes logs as
            // 456.
            Log.i("addImageArticle", "addle: " + data.length / 100);
            UploadTask task = storageRef.child("images_art/" + str).putBytes(data);
            task.addOnFailureListener(exception -> {
                Log.i("addImageArticle", "Exception: " + exception.getMessage());
            }).addOnSuccessListener(taskSnapshot -> {
                Log.i("addImageArticle", "addImageArticle: " + taskSnapshot.getMetadata().getPath());
                // The download URL can only be read after the upload has finished, which is why
                // this request sits inside the upload's success callback; if it fails, nothing is
                // logged and the article is not written.
                storageRef.child("images_art/" + str).getDownloadUrl().addOnSuccessListener(uri -> {
                    Log.d("dsdsds", "onSuccess: uri= " + uri.toString());
                    art.setImage(uri.toString());
                    addContent(art);}
                );
            });
        }
    }

    // Scales the bitmap so that its longer side is 560 px, keeping the aspect ratio
    private Bitmap getResizedBitmap(Bitmap bm) {
        int height;
        int width;
        int wi = 560;
        float aspectRatio = bm.getWidth() /
                (float) bm.getHeight();
        if (aspectRatio > 1) {
            // Worked example: a 1200×800 image gives aspect 1.5, so height is (int)(560 / 1.5) =
            // 373 and width 560. A square image has aspect exactly 1, takes the else branch and
            // becomes 560×560.
            height = (int) (wi / aspectRatio);
            width = wi;
        } else {
            // Portrait case: an 800×1200 image gives aspect about 0.667, so width is (int)(560 ×
            // 0.667) = 373 and height 560.
            width = (int) (wi * aspectRatio);
            height = wi;
        }
        return Bitmap.createScaledBitmap(
                bm, width, height, true);
    }
    /**
     * Uploads an in-memory bitmap to images_art/str at JPEG quality 100 without scaling, then
     * stores the URL in art and writes it. Unlike addImageFire, it then signals the constructor's
     * listener with 1. A null bitmap does nothing, and an upload failure is only logged.
     */
    public void addImageArticle(Bitmap bitmap, String str, Article art) {
        if(bitmap!=null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] data = stream.toByteArray();
            Log.i("addImageArticle", "addle: " + bitmap);
            UploadTask task =storageRef.child("images_art/" + str).putBytes(data);
            task.addOnFailureListener(exception -> {
                Log.i("addImageArticle", "Exception: " + exception.getMessage());
            }).addOnSuccessListener(taskSnapshot -> {
                Log.i("addImageArticle", "addImageArticle: " + taskSnapshot.getMetadata().getPath());
                storageRef.child("images_art/" + str).getDownloadUrl().addOnSuccessListener(uri -> {
                            Log.d("dsdsds", "onSuccess: uri= " + uri.toString());
                            art.setImage(uri.toString());
                            addContent(art);
                            listenFirestore.onclick(1);}
                    );
                });

        }
    }
    /**
     * Downloads and decodes an image synchronously on the calling thread, so it has to run off the
     * Android main thread, where network access throws. A malformed URL or any other IOException
     * gives null, and so does a response that BitmapFactory cannot decode.
     */
    public static Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // try-with-resources closes the stream before the finally block disconnects the
            // connection.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
    /**
     * Toggles the current user's like on an article. If the like copy exists, it is deleted, the
     * listener gets -1 and the article's like counter drops by one. Otherwise the whole article is
     * stored with like set to 1, the listener gets 1 and the counter rises by one. When the email
     * preference is "0", nothing is read or written and the listener gets -1.
     */
    public void actionLike(MyListener listener, Article art) {
        String docName=prefHelper.getPreference("email");
        if(!docName.equals("0")) {
            Log.i("sdff", "actionLike: " + docName);
            DocumentReference docRef = likeUserRef.document(docName).collection("like").document(""+art.getId());
            docRef.get().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        // Deletes through a fresh path to the same document as docRef. The delete
                        // and the counter update are not awaited, so the listener and toast fire
                        // before either has finished.
                        db.collection("users").document(docName).collection("like").document(""+art.getId()).delete();
                        listener.onclick(-1);
                        articleRef.document(art.getId()+"").update("like", FieldValue.increment(-1));
                        Toast.makeText(application.getApplicationContext(), "Удалено из избранного", Toast.LENGTH_LONG).show();
                    } else {
                        Log.d("qqqqqwee", "No such document");
                        Map<String, Boolean> all = new HashMap<>();
                        all.put("like", true);
                        art.setLike(1);
                        // Stores a full copy of the article rather than a flag, which is what lets
                        // getMyArticle rebuild Article objects from the like subcollection. The
                        // complete listener runs whether or not the write succeeded, so the
                        // counter is incremented either way.
                        docRef.set(art).addOnCompleteListener(task1 -> {
                            Log.d("qqqqqwee", "isload task1 ");
                            listener.onclick(1);
                            articleRef.document(art.getId()+"").update("like", FieldValue.increment(1));
                            Toast.makeText(application.getApplicationContext(), "Добавлено в избранное", Toast.LENGTH_LONG).show();
                        });
                    }
                } else {
                    Log.d("qqqqqwee", "get failed with ", task.getException());
                }
            });
        }else listener.onclick(-1);
    }
    /**
     * Reports the highest article id through onclick, or -1 if the query fails. Because of
     * limit(1), the loop runs at most once; on an empty collection it does not run at all and
     * myListener is not called.
     */
    public void getLastIndex(MyListener myListener){
        Log.i("getLastIndex", "newItem: ");
        articleRef.orderBy("id", Query.Direction.DESCENDING).limit(1).get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                for (QueryDocumentSnapshot document : task.getResult()) {
                    Article getArt=document.toObject(Article.class);
                    myListener.onclick(getArt.getId());
                }
            } else {
                Log.d("1233f", "Error getting documents: ", task.getException());
                myListener.onclick(-1);
            }
        });
    }
    public void editStat() {
    }
    /**
     * update requires the document to exist, so an unknown docName fails without creating
     * anything; the task result is not observed here. The view counter is what getPopArticle sorts
     * by.
     */
    public void addIncrementView(String docName) {
        articleRef.document(docName).update("view", FieldValue.increment(1));
    }
    public void addIncrementMSG(String docName) {
        articleRef.document(docName).update("count_msg", FieldValue.increment(1));
    }

    /**
     * Fetches the next page of up to 30 articles with id greater than the saved lastIndex, in
     * ascending order, and saves the last id returned so the following call continues after it.
     * Example: with lastIndex 30 and ids 31 to 90 present, it returns ids 31 to 60 and saves 60.
     * The preference has to hold an integer string, or parseInt throws NumberFormatException
     * before any query starts.
     */
    public void getAllArt(ListenerData getData) {
        int lastIndex;
        lastIndex = Integer.parseInt(prefHelper.getPreference("lastIndex"));
        Log.i("TAG677", "getAllArt: lastIndex " + lastIndex);
        List<Article> listArt = new ArrayList<>();
        db.collection("article")
                .orderBy("id", Query.Direction.ASCENDING)
                .whereGreaterThan("id", lastIndex)
                .limit(30)
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            Article getArt = document.toObject(Article.class);
                            Log.i("TAG677", "getAllArt: id " + getArt.getId());
                            listArt.add(getArt);
                        }
                        // An empty page leaves lastIndex as it is, so later calls keep asking from
                        // the same point and will pick up articles added after it.
                        if (!listArt.isEmpty()) {
                            Log.d("getAllArt lastVisible", "" + listArt.get(listArt.size() - 1).getId());
                            prefHelper.setPreference("lastIndex", String.valueOf(listArt.get(listArt.size() - 1).getId()));
                        }
                        // getData is called on both success and failure, so the caller always gets
                        // a list; on failure that list is empty.
                        getData.getDataFromFirestore(listArt);
                    } else {
                        getData.getDataFromFirestore(listArt);
                        Log.d("getAllArt", "Error getting documents: ", task.getException());
                    }
                });
    }
    public void getMyArticle(ListenerData getAdapterList) {
        Log.i("getMyArticle", "g23le: ");
        List<Article> listArt = new ArrayList<>();
        String my_email = prefHelper.getPreference("email");
        // Reads the like copies written by actionLike, so each Article reflects the article as it
        // was when liked, with like set to 1, and not its current counters.
        likeUserRef.document(my_email).collection("like").get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                for (QueryDocumentSnapshot document : task.getResult()) {
                    listArt.add(document.toObject(Article.class));
                }
                Log.d("sssdf", listArt.size()+"");
                getAdapterList.getDataFromFirestore(listArt);
            } else {
                getAdapterList.getDataFromFirestore(listArt);
                Log.d("sssdf", "Error getting documents: ", task.getException());
            }
        });
    }
    public void getPopArticle(ListenerData getAdapterList) {
        Log.i("getMyArticle", "g23le: ");
        List<Article> listArt = new ArrayList<>();
        // Returns up to 80 articles with the most views, highest first; on failure getAdapterList
        // still gets an empty list.
        articleRef
                .orderBy("view", Query.Direction.DESCENDING)
                .limit(80)
                .get().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            listArt.add(document.toObject(Article.class));
                        }
                        Log.d("sssdf", listArt.size()+"");
                        getAdapterList.getDataFromFirestore(listArt);
                    } else {
                        getAdapterList.getDataFromFirestore(listArt);
                        Log.d("sssdf", "Error getting documents: ", task.getException());
                    }
                });
    }
    public void addContent(Article art) {
        // Stamps the author from the photo preference before writing. With SetOptions.merge,
        // fields that art does not carry stay as they are in an existing document, and the
        // document is created if it is missing.
        art.setAutor(prefHelper.getPreference("photo"));
        db.collection("article").document(art.getId() + "").set(art, SetOptions.merge());
        // The toast appears as soon as the write is queued, not when the server confirms it.
        Toast.makeText(application, "Загружено", Toast.LENGTH_LONG).show();
    }
    /**
     * Loads up to 30 articles with id at most lastIndex, newest first, for paging backward; a
     * non-null tag also restricts the rub field to that value. Example: lastIndex 100 with
     * contiguous ids returns 100 down to 71, and the caller passes 70 for the next page.
     */
    public void getFreshArticle(ListenerData getAdapterList, int lastIndex, String tag) {
        Log.i("getFreshArticle", "g23le: " + lastIndex);
        List<Article> listArt = new ArrayList<>();
        if (tag == null) {
            db.collection("article")
                    .orderBy("id", Query.Direction.DESCENDING).whereLessThanOrEqualTo("id", lastIndex)
                    .limit(30)
                    .get()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                listArt.add(document.toObject(Article.class));
                            }
                            Log.d("sssdf", listArt.size() + "");
                            getAdapterList.getDataFromFirestore(listArt);
                        } else {
                            getAdapterList.getDataFromFirestore(listArt);
                            Log.d("sssdf", "Error getting documents: ", task.getException());
                        }
                    });
        } else {
            db.collection("article")
                    .orderBy("id", Query.Direction.DESCENDING).whereLessThanOrEqualTo("id", lastIndex).whereEqualTo("rub", tag)
                    .limit(30)
                    .get().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        listArt.add(document.toObject(Article.class));
                    }
                    Log.d("sssdf", listArt.size() + "");
                    getAdapterList.getDataFromFirestore(listArt);
                } else {
                    getAdapterList.getDataFromFirestore(listArt);
                    Log.d("sssdf", "Error getting documents: ", task.getException());
                }
            });
        }
    }

    /**
     * Same increment as the one in actionLike, but the Task is returned so the caller can see when
     * it completes or fails.
     */
    public Task<Void> incrementCounter(int art) {
        return db.collection("article").document(String.valueOf(art))
                .update("like", FieldValue.increment(1));
    }
    public void remImage(int number, String image) {
        // The toast appears only when the update succeeds; update fails when no article has this
        // number as its id.
        articleRef.document("" + number).update("image", image).addOnCompleteListener(task1 -> {
            if (task1.isSuccessful()) {
                Toast.makeText(application, "Замена", Toast.LENGTH_LONG).show();
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    public void uploadImageGetURL(String image, ListenerBack listenerBack) {
        // Runs the file decode and JPEG compression on a background thread; the Firebase callbacks
        // registered inside are still delivered on the main thread.
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> uploaderObj = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                BitmapFactory.Options option = new BitmapFactory.Options();
                // No scaling and no config option here, unlike addImageFire; the image is uploaded
                // at full size at quality 80.
                Bitmap bitmap = BitmapFactory.decodeFile(image, option);
                Log.d("uploadImageGetURL", "bitmap: uri= " + bitmap);
                // If the file does not decode, listenerBack is called neither with a result nor
                // with an error.
                if(bitmap!=null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                    byte[] data = stream.toByteArray();
                    Log.i("addImageArticle", "addle: " + bitmap);
                    // A random UUID with its hyphens removed gives 32 hex characters plus .jpg, so
                    // concurrent uploads do not overwrite each other under images_art/.
                    String str = UUID.randomUUID().toString().replace("-", "") + ".jpg";
                    UploadTask task = storageRef.child("images_art/" + str).putBytes(data);
                    task.addOnFailureListener(exception -> {
                        listenerBack.error(exception.getMessage());
                        Log.i("addImageArticle", "Exception: " + exception.getMessage());
                    }).addOnSuccessListener(taskSnapshot ->
                            storageRef.child("images_art/" + str).getDownloadUrl().addOnSuccessListener(uri -> {
                                        Log.d("dsdsds", "onSuccess: uri= " + uri.toString());
                                        listenerBack.back(uri.toString());
                                    }
                    ));
                }
                return null;
            }
        };
        uploaderObj.execute();
    }

    /**
     * Opens a live listener on one chat's messages, newest first. Each event passes only the
     * messages added in that event, so modified and removed messages never reach listenerMsg.
     * Combining an equality filter on idChat with ordering by time needs a composite index. The
     * listener stays until the returned registration is removed.
     */
    public ListenerRegistration getChatByID(int idChat, ListenerMsg listenerMsg) {
        return chatRef.whereEqualTo("idChat",idChat)
        .orderBy("time", Query.Direction.DESCENDING).addSnapshotListener((snapshots, e) -> {
            // On a listen error the listener is not called for that event.
            if (e != null) {
                Log.w("TAG677", "Listen failed.", e);
                return;
            }
            // A new list is built for each event. The first event reports every matching message
            // as ADDED, so the caller receives the initial history newest first, and after that
            // only new arrivals.
            List<FireMsg>all=new ArrayList<>();
            for (DocumentChange dc : snapshots.getDocumentChanges()) {
                switch (dc.getType()) {
                    case ADDED:
                        Log.d("TAG677", "New city: " + dc.getDocument().getData());
                        FireMsg msg = dc.getDocument().toObject(FireMsg.class);
                        Log.d("TAG677", "Current cites in CA: " + msg.getName());
                        all.add(msg);
                        break;
                    case MODIFIED:
                        Log.d("TAG677", "Modified city: " + dc.getDocument().getData());
                        break;
                    case REMOVED:
                        Log.d("TAG677", "Removed city: " + dc.getDocument().getData());
                        break;
                }
            }
            // getDataFire declares checked exceptions; they are printed here so a failing callback
            // does not end the snapshot listener.
            try {
                listenerMsg.getDataFire(all);
            } catch (ExecutionException executionException) {
                executionException.printStackTrace();
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
        });
    }

    public void writeMsg(FireMsg mess) {
            chatRef.document().set(mess);
            Toast.makeText(application, "writeMsg", Toast.LENGTH_LONG).show();

    }
}
