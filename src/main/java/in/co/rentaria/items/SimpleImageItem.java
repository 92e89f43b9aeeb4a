/*
 * A FastAdapter list item that renders one post of type text, gif, video or image from values set
 * through its chained with... calls, and attaches click handlers to the row's controls. bindView
 * fills the counters and author details through BaseActivity helpers, looks up the author's
 * profile picture on Parse and saves it to disk, and shows or hides the play, download and zoom
 * controls by mPostType. It loads the post image from a local .jpg named after the object id when
 * that file exists, otherwise from mImageUrl, and saves a JPEG copy of the result. Gif and video
 * files are downloaded from the "Photo" table, and likes are toggled in the "Like" table. Sharing
 * runs through four AsyncTask classes that read static fields of ViewHolder, so a handler must set
 * shareText, fileOnMobile and appShare_PkgName before it starts a task.
 */
package in.co.rentaria.items;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import in.co.rentaria.BaseActivity;
import in.co.rentaria.CommentsActivity;
import in.co.rentaria.CustomApplication;
import in.co.rentaria.ImageViewActivity;
import in.co.rentaria.ProfileActivity;
import in.co.rentaria.R;
import in.co.rentaria.ViewProfileActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import static android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION;

/**
 * Each instance is one post. Its fields are read only inside bindView and the listeners it
 * creates. mPostType must be set before the item is bound, because bindView calls equals on it
 * unconditionally. The share handlers also call isEmpty on mCaption for every post type other than
 * text.
 */
public class SimpleImageItem extends AbstractItem<SimpleImageItem, SimpleImageItem.ViewHolder> {

    /**
     * Parse objectId of the post. It keys the comment, like and WhatsApp counters, the Like and
     * Report rows, the "Photo" download query and the local file names.
     */
    private String mObjectId;
    /**
     * Remote image URL. It is loaded into the row when the local .jpg is absent, and it also names
     * the copy that is saved after that load.
     */
    private String mImageUrl;
    /**
     * mFileUrl, with mObjectId, names the local gif, video or image file through
     * BaseActivity.getFilename. mPostType must be exactly "text", "gif", "video" or "image" for
     * its type-specific controls to appear. mContentBgColor is used only for text posts.
     */
    private String mFileUrl, mPostType, mCaption, mDescription, mContentBgColor;
    /**
     * Author details are handed to ViewProfileActivity when the author is clicked. mUserObjectId
     * is also the key of the _User query for the profile picture.
     */
    private String mUserObjectId, mUserName, mUserStatus, mUserIconUrl;
    /**
     * mLike and mWhatsapp are the bound counts passed to the BaseActivity counter helpers. Each
     * time the like state changes, the same bound mLike is passed again.
     */
    private int mLike, mWhatsapp, mShare;

    /**
     * Builder-style setter. It returns this so that an item can be built in one chained
     * expression.
     */
    public SimpleImageItem withObjectId(String objectId) {
        this.mObjectId = objectId;
        return this;
    }

    public SimpleImageItem withImage(String image) {
        this.mImageUrl = image;
        return this;
    }

    public SimpleImageItem withFileUrl(String fileUrl) {
        this.mFileUrl = fileUrl;
        return this;
    }

    public SimpleImageItem withCaption(String caption) {
        this.mCaption = caption;
        return this;
    }

    public SimpleImageItem withDescription(String description) {
        this.mDescription = description;
        return this;
    }

    /**
     * The colour string is not parsed here. It is handed unchanged to BaseActivity.setTextViewBg
     * and setScrollViewBg, and only for text posts.
     */
    public SimpleImageItem withContentBgColor(String bgColor) {
        this.mContentBgColor = bgColor;
        return this;
    }

    /**
     * The comparison in bindView uses equals, so the value must be non-null and match case
     * exactly. For example, "Video" would show none of the video controls.
     */
    public SimpleImageItem withPostType(String postType) {
        this.mPostType = postType;
        return this;
    }

    public SimpleImageItem withUserObjectId(String userObjectId) {
        this.mUserObjectId = userObjectId;
        return this;
    }

    public SimpleImageItem withUserName(String userName) {
        this.mUserName = userName;
        return this;
    }

    public SimpleImageItem withUserStatus(String userStatus) {
        this.mUserStatus = userStatus;
        return this;
    }

    public SimpleImageItem withUserIconUrl(String iconUrl) {
        this.mUserIconUrl = iconUrl;
        return this;
    }

    /**
     * Plain counts, kept for the counter helpers. Zero is a valid value.
     */
    public SimpleImageItem withLike(int like) {
        this.mLike = like;
        return this;
    }

    public SimpleImageItem withWhatsapp(int what) {
        this.mWhatsapp = what;
        return this;
    }

    public SimpleImageItem withShare(int share) {
        this.mShare = share;
        return this;
    }

    @Override
    public int getType() {
        return R.id.fastadapter_simple_image_item_id;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.simple_image_item;
    }

    @Override
    public void bindView(final ViewHolder viewHolder, List<Object> payloads) {
        // Lets AbstractItem apply its own per-row state before this post's content is set.
        super.bindView(viewHolder, payloads);

        // The row's Context. Nearly every intent, toast, permission check and animation below uses
        // it, so it is captured as final for the listeners.
        final Context ctx = viewHolder.itemView.getContext();

        // Each helper is given the TextView it fills. The like icon is refreshed only when a user
        // is signed in, because it depends on the current user's id.
        BaseActivity.update_comment_number(mObjectId, viewHolder.postTextComment);
        BaseActivity.update_like_number(mObjectId, viewHolder.postTextLike, mLike);
        BaseActivity.update_whatsapp_number(mObjectId, viewHolder.postTextWhatsapp, mWhatsapp);
        if (BaseActivity.getCurrUserId() != null) {
            BaseActivity.update_like_icon(mObjectId, BaseActivity.getCurrUserId(), viewHolder.postLikeIcon);
        }

        viewHolder.imageName.setText(mCaption);
        viewHolder.textPostContent.setText(mDescription);
        // Clears the previous post's bitmap on a reused row until the load at the end of bindView
        // delivers this post's image.
        viewHolder.imageView.setImageBitmap(null);

        viewHolder.postAuthorName.setText(mUserName);
        BaseActivity.setUserStatus(viewHolder.postAuthorStatus, mUserStatus);

        // Looks up the author row in _User by objectId. The result arrives later on the callback,
        // which handles three cases: an error, no row or no picture, and a picture to load.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");
        query.whereEqualTo("objectId", mUserObjectId);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> users, ParseException e) {
                if (e == null) {
                    // When no row comes back or the row has no profilePicture file,
                    // BaseActivity.setUserIcon supplies the icon. The outer else does the same on
                    // a query error.
                    if (!users.isEmpty() && users.get(0).getParseFile("profilePicture") != null) {
                        final String finalIconUrl = users.get(0).getParseFile("profilePicture").getUrl();
                        // The load uses the application Context and skips Glide's disk cache. The
                        // decoded bitmap goes into the author icon and is written to disk.
                        Glide.with(CustomApplication.getInstance())
                                .load(finalIconUrl)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                        viewHolder.postAuthorIcon.setImageBitmap(bitmap);
                                        // The target path comes from
                                        // BaseActivity.getProfilePicFilename for this author and
                                        // picture URL. The bitmap is written as a JPEG at quality
                                        // 90 and replaces any earlier file at that path.
                                        String finalFileName = BaseActivity.getProfilePicFilename(mUserObjectId, finalIconUrl).getAbsolutePath();
                                        try {
                                            FileOutputStream out = new FileOutputStream(finalFileName);
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                            out.close();
                                        } catch (IOException e1) {
                                            // A failed write is only logged, so the icon still
                                            // shows even if no copy is saved.
                                            e1.printStackTrace();
                                        }
                                    }
                                });
                    } else {
                        BaseActivity.setUserIcon(ctx, viewHolder.postAuthorIcon);
                    }
                } else {
                    BaseActivity.setUserIcon(ctx, viewHolder.postAuthorIcon);
                }
            }
        });

        viewHolder.postAuthorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon, the name and the status all open the same profile screen with these
                // four extras. The icon URL sent is the mUserIconUrl set on the item, not the URL
                // fetched above.
                Intent intent = new Intent(ctx, ViewProfileActivity.class);
                intent.putExtra("userObjectId", mUserObjectId);
                intent.putExtra("userName", mUserName);
                intent.putExtra("userStatus", mUserStatus);
                intent.putExtra("userIconUrl", mUserIconUrl);
                ctx.startActivity(intent);
            }
        });

        viewHolder.postAuthorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, ViewProfileActivity.class);
                intent.putExtra("userObjectId", mUserObjectId);
                intent.putExtra("userName", mUserName);
                intent.putExtra("userStatus", mUserStatus);
                intent.putExtra("userIconUrl", mUserIconUrl);
                ctx.startActivity(intent);
            }
        });

        viewHolder.postAuthorStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, ViewProfileActivity.class);
                intent.putExtra("userObjectId", mUserObjectId);
                intent.putExtra("userName", mUserName);
                intent.putExtra("userStatus", mUserStatus);
                intent.putExtra("userIconUrl", mUserIconUrl);
                ctx.startActivity(intent);
            }
        });

        // Text posts show the content and its scroll container, both with mContentBgColor as
        // background. Every other type hides both.
        if (mPostType.equals("text")) {
            viewHolder.textPostContent.setVisibility(View.VISIBLE);
            viewHolder.textPostContainer.setVisibility(View.VISIBLE);
            BaseActivity.setTextViewBg(ctx, viewHolder.textPostContent, mContentBgColor);
            BaseActivity.setScrollViewBg(ctx, viewHolder.textPostContainer, mContentBgColor);
        } else {
            viewHolder.textPostContent.setVisibility(View.GONE);
            viewHolder.textPostContainer.setVisibility(View.GONE);
        }

        if (mPostType.equals("gif")) {
            // The path depends only on mObjectId and mFileUrl. Because it is final, both gif
            // listeners read and write the same file.
            final File gifFile = BaseActivity.getFilename(mObjectId, mFileUrl);
            // A copy already on disk shows the play button, otherwise the download button. The
            // progress bar stays hidden until a download starts.
            if (gifFile.exists()) {
                viewHolder.gifPlay.setVisibility(View.VISIBLE);
                viewHolder.gifDownload.setVisibility(View.GONE);
                viewHolder.fileDownload.setVisibility(View.GONE);
            } else {
                viewHolder.gifDownload.setVisibility(View.VISIBLE);
                viewHolder.gifPlay.setVisibility(View.GONE);
                viewHolder.fileDownload.setVisibility(View.GONE);
            }
            viewHolder.gifDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without storage permission only a toast is shown and nothing is downloaded.
                    // The permission is not requested here.
                    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(ctx, "Give permission for Storage, Go to Setting -> Apps find " + ctx.getResources().getString(R.string.app_name) + ". Click on Permission then enable storage permission.", Toast.LENGTH_LONG).show();
                    } else {
                        // Both buttons give way to the progress bar while the query and download
                        // run.
                        viewHolder.fileDownload.setVisibility(View.VISIBLE);
                        viewHolder.gifPlay.setVisibility(View.GONE);
                        viewHolder.gifDownload.setVisibility(View.GONE);

                        // The file is read from the "file" field of the "Photo" row whose objectId
                        // matches this post. If the query, the download or opening the file fails,
                        // the download button comes back.
                        ParseQuery<ParseObject> query = ParseQuery.getQuery("Photo");
                        query.whereEqualTo("objectId", mObjectId);
                        query.getFirstInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject parseObject, ParseException e) {
                                if (e == null) {
                                    // The post row's "file" field is fetched with a second
                                    // background call, which delivers the whole file as one byte
                                    // array.
                                    ParseFile gifFileOnServer = parseObject.getParseFile("file");
                                    gifFileOnServer.getDataInBackground(new GetDataCallback() {
                                        @Override
                                        public void done(byte[] bytes, ParseException e) {
                                            if (e != null) {
                                                viewHolder.gifDownload.setVisibility(View.VISIBLE);
                                                viewHolder.fileDownload.setVisibility(View.GONE);
                                                return;
                                            }
                                            FileOutputStream outputStream = null;
                                            try {
                                                // Creating the stream replaces any partial file at
                                                // the path. If it cannot be opened, the download
                                                // button returns and the file is not opened.
                                                outputStream = new FileOutputStream(gifFile);
                                            } catch (FileNotFoundException e1) {
                                                e1.printStackTrace();
                                                viewHolder.gifDownload.setVisibility(View.VISIBLE);
                                                viewHolder.fileDownload.setVisibility(View.GONE);
                                                return;
                                            }
                                            // The bytes are written in one call. A failed write or
                                            // close is only logged, and the flow still goes on to
                                            // the play button and the viewer.
                                            try {
                                                outputStream.write(bytes);
                                            } catch (IOException e1) {
                                                e1.printStackTrace();
                                            }
                                            try {
                                                outputStream.close();
                                            } catch (IOException e1) {
                                                e1.printStackTrace();
                                            }

                                            // Once saved, the play button replaces the progress
                                            // bar and the gif opens at once in an external viewer,
                                            // so the user needs no second tap.
                                            viewHolder.gifPlay.setVisibility(View.VISIBLE);
                                            viewHolder.gifDownload.setVisibility(View.GONE);
                                            viewHolder.fileDownload.setVisibility(View.GONE);

                                            Uri uri = null;
                                            // Only on API 19 (KitKat) is a plain file URI used. On
                                            // every other level the file is exposed through the
                                            // app's FileProvider authority, and getUriForFile
                                            // throws if the file lies outside the paths that
                                            // provider shares.
                                            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
                                                uri = Uri.fromFile(gifFile);
                                            } else {
                                                uri = FileProvider.getUriForFile(ctx, "in.co.rentaria.provider", gifFile);
                                            }
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            intent.setDataAndType(uri, "image/*");
                                            intent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
                                            ctx.startActivity(intent);
                                        }
                                    });
                                } else {
                                    viewHolder.gifDownload.setVisibility(View.VISIBLE);
                                    viewHolder.fileDownload.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            });

            viewHolder.gifPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the existing local copy in the same way as after a finished download.
                    Uri uri = null;
                    if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
                        uri = Uri.fromFile(gifFile);
                    } else {
                        uri = FileProvider.getUriForFile(ctx, "in.co.rentaria.provider", gifFile);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setDataAndType(uri, "image/*");
                    intent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
                    ctx.startActivity(intent);
                }
            });
        } else {
            // Non-gif posts hide both gif buttons and the progress bar. The progress bar is shared
            // with the video branch, which for a gif post sets it to GONE again, the same state
            // the gif branch left.
            viewHolder.gifDownload.setVisibility(View.GONE);
            viewHolder.gifPlay.setVisibility(View.GONE);
            viewHolder.fileDownload.setVisibility(View.GONE);
        }

        if (mPostType.equals("video")) {
            final File videoFile = BaseActivity.getFilename(mObjectId, mFileUrl);
            if (videoFile.exists()) {
                viewHolder.videoPlay.setVisibility(View.VISIBLE);
                viewHolder.videoDownload.setVisibility(View.GONE);
                viewHolder.fileDownload.setVisibility(View.GONE);
            } else {
                viewHolder.videoDownload.setVisibility(View.VISIBLE);
                viewHolder.videoPlay.setVisibility(View.GONE);
                viewHolder.fileDownload.setVisibility(View.GONE);
            }
            viewHolder.videoDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(ctx, "Give permission for Storage, Go to Setting -> Apps find " + ctx.getResources().getString(R.string.app_name) + ". Click on Permission then enable storage permission.", Toast.LENGTH_LONG).show();
                    } else {
                        // Only the progress bar stays visible while the download runs, the same
                        // end state as in the gif handler.
                        viewHolder.videoDownload.setVisibility(View.GONE);
                        viewHolder.videoPlay.setVisibility(View.GONE);
                        viewHolder.fileDownload.setVisibility(View.VISIBLE);

                        ParseQuery<ParseObject> query = ParseQuery.getQuery("Photo");
                        query.whereEqualTo("objectId", mObjectId);
                        query.getFirstInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject parseObject, ParseException e) {
                                if (e == null) {
                                    ParseFile videoFileOnServer = parseObject.getParseFile("file");
                                    videoFileOnServer.getDataInBackground(new GetDataCallback() {
                                        @Override
                                        public void done(byte[] bytes, ParseException e) {
                                            if (e != null) {
                                                viewHolder.videoDownload.setVisibility(View.VISIBLE);
                                                viewHolder.fileDownload.setVisibility(View.GONE);
                                                return;
                                            }
                                            FileOutputStream outputStream = null;
                                            try {
                                                // On failure to open the file, the download button
                                                // returns and the progress bar hides, as on a failed
                                                // download.
                                                outputStream = new FileOutputStream(videoFile);
                                            } catch (FileNotFoundException e1) {
                                                e1.printStackTrace();
                                                viewHolder.videoDownload.setVisibility(View.VISIBLE);
                                                viewHolder.fileDownload.setVisibility(View.GONE);
                                                return;
                                            }
                                            try {
                                                outputStream.write(bytes);
                                            } catch (IOException e1) {
                                                e1.printStackTrace();
                                            }
                                            try {
                                                outputStream.close();
                                            } catch (IOException e1) {
                                                e1.printStackTrace();
                                            }

                                            // After saving, the play button shows and the video
                                            // opens at once, as in the gif flow.
                                            viewHolder.videoPlay.setVisibility(View.VISIBLE);
                                            viewHolder.videoDownload.setVisibility(View.GONE);
                                            viewHolder.fileDownload.setVisibility(View.GONE);

                                            Uri uri = null;
                                            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
                                                uri = Uri.fromFile(videoFile);
                                            } else {
                                                uri = FileProvider.getUriForFile(ctx, "in.co.rentaria.provider", videoFile);
                                            }
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            intent.setDataAndType(uri, "video/*");
                                            intent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
                                            ctx.startActivity(intent);
                                        }
                                    });
                                } else {
                                    viewHolder.videoDownload.setVisibility(View.VISIBLE);
                                    viewHolder.fileDownload.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            });

            viewHolder.videoPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = null;
                    if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
                        uri = Uri.fromFile(videoFile);
                    } else {
                        uri = FileProvider.getUriForFile(ctx, "in.co.rentaria.provider", videoFile);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setDataAndType(uri, "video/*");
                    intent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
                    ctx.startActivity(intent);
                }
            });
        } else {
            // Non-video posts hide the video buttons and the shared progress bar.
            viewHolder.videoDownload.setVisibility(View.GONE);
            viewHolder.videoPlay.setVisibility(View.GONE);
            viewHolder.fileDownload.setVisibility(View.GONE);
        }

        if (mPostType.equals("image")) {
            // Image posts show the zoom button. It opens the local copy named by mFileUrl, which
            // must already exist on disk.
            final File imageFile = BaseActivity.getFilename(mObjectId, mFileUrl);
            viewHolder.zoomImage.setVisibility(View.VISIBLE);
            viewHolder.zoomImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // It needs storage permission and an existing file. In either missing case a
                    // toast is shown and no screen opens.
                    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(ctx, "Give permission for Storage, Go to Setting -> Apps find " + ctx.getResources().getString(R.string.app_name) + ". Click on Permission then enable storage permission.", Toast.LENGTH_LONG).show();
                    } else {
                        if (!imageFile.exists()) {
                            Toast.makeText(ctx, "Download Image First, Then Share", Toast.LENGTH_SHORT).show();
                        } else {
                            Uri uri = null;
                            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
                                uri = Uri.fromFile(imageFile);
                            } else {
                                uri = FileProvider.getUriForFile(ctx, "in.co.rentaria.provider", imageFile);
                            }
                            Intent intent = new Intent(ctx, ImageViewActivity.class);
                            // The URI reaches ImageViewActivity as the Parcelable extra imageUri,
                            // not as intent data.
                            intent.putExtra("imageUri", uri);
                            intent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
                            ctx.startActivity(intent);
                        }
                    }
                }
            });
        } else {
            // The zoom button is hidden for other post types.
            viewHolder.zoomImage.setVisibility(View.GONE);
        }

        viewHolder.postCommentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-out users are sent to ProfileActivity instead. The like, WhatsApp, share
                // and report handlers make the same check.
                if (BaseActivity.getCurrUserId() == null) {
                    Intent intent = new Intent(ctx, ProfileActivity.class);
                    ctx.startActivity(intent);
                } else {
                    Intent intent = new Intent(ctx, CommentsActivity.class);
                    // CommentsActivity receives the post id under the key post_key.
                    intent.putExtra("post_key", mObjectId);
                    ctx.startActivity(intent);
                }
            }
        });

        viewHolder.postLikeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseActivity.getCurrUserId() == null) {
                    Intent intent = new Intent(ctx, ProfileActivity.class);
                    ctx.startActivity(intent);
                } else {
                    // Toggles the like by looking for Like rows with this user and post. No row
                    // means a like is created; otherwise the first row found is deleted.
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("Like");
                    query.whereEqualTo("userId", BaseActivity.getCurrUserId());
                    query.whereEqualTo("postId", mObjectId);
                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> objects, ParseException e) {
                            // A failed query leaves the like state and icon unchanged.
                            if (e == null) {
                                if (objects.size() == 0) {//like button click
                                    ParseObject like = new ParseObject("Like");
                                    like.put("userId", BaseActivity.getCurrUserId());
                                    like.put("postId", mObjectId);
                                    // The icon turns full and the count is refreshed only after
                                    // the save succeeds. On failure nothing on screen changes.
                                    like.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                viewHolder.postLikeIcon.setImageDrawable(ContextCompat.getDrawable(CustomApplication.getInstance(), R.drawable.heart_full));
                                                BaseActivity.update_like_number(mObjectId, viewHolder.postTextLike, mLike);
                                            }
                                        }
                                    });
                                } else {//Unlike button click
                                    // With duplicate rows only the first is deleted. For example,
                                    // with two rows one click leaves one, and the post still
                                    // counts as liked.
                                    ParseObject likeObj = objects.get(0);
                                    likeObj.deleteInBackground(new DeleteCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            // The icon switches to empty only once the like is
                                            // deleted.
                                            if (e == null) {
                                                viewHolder.postLikeIcon.setImageDrawable(ContextCompat.getDrawable(CustomApplication.getInstance(), R.drawable.heart_empty));
                                                BaseActivity.update_like_number(mObjectId, viewHolder.postTextLike, mLike);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        });

        // Prepares the static share state, then starts the task for this post type with
        // appShare_PkgName set to "Whatsapp".
        viewHolder.whatsappIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseActivity.getCurrUserId() == null) {
                    Intent intent = new Intent(ctx, ProfileActivity.class);
                    ctx.startActivity(intent);
                } else {
                    // Clearing shareText first matters. Otherwise, for a non-text post with an
                    // empty caption, the static field would keep the text of whatever post was
                    // shared before.
                    if (viewHolder.shareText != null) {
                        viewHolder.shareText = null;
                    }
                    // The share text starts with a "-By" line built from the app-name and
                    // share-URL string resources. The post text or caption follows after a blank
                    // line.
                    String shareBy = "-By " + ctx.getResources().getString(R.string.app_name) + " " + ctx.getResources().getString(R.string.app_share_url);
                    // Text posts share mDescription and need no file or permission. Other types
                    // share mCaption, only if it is non-empty, together with their local file.
                    if (mPostType.equals("text")) {
                        viewHolder.shareText = shareBy + "\n\n" + mDescription;
                    } else {
                        if (!mCaption.isEmpty()) {
                            viewHolder.shareText = shareBy + "\n\n" + mCaption;
                        }
                        // Without storage permission the share stops here with a toast and no task
                        // starts.
                        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(ctx, "Give permission for Storage, Go to Setting -> Apps find " + ctx.getResources().getString(R.string.app_name) + ". Click on Permission then enable storage permission.", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            File imageFile = BaseActivity.getFilename(mObjectId, mFileUrl);
                            // postType only feeds the toast. For example, a gif post without a
                            // local copy shows "Download gif First, Then Share".
                            String postType = null;
                            if (mPostType.equals("image")) {
                                postType = "image";
                            } else if (mPostType.equals("gif")) {
                                postType = "gif";
                            } else if (mPostType.equals("video")) {
                                postType = "video";
                            } else if (mPostType.equals("text")) {
                                postType = "text";
                            }
                            if (!imageFile.exists()) {
                                Toast.makeText(ctx, "Download " + postType + " First, Then Share", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                if (viewHolder.fileOnMobile != null) {
                                    viewHolder.fileOnMobile = null;
                                }
                                // fileOnMobile is static, so the file chosen here is the one the
                                // next share task reads, whichever row started it.
                                viewHolder.fileOnMobile = imageFile;
                            }
                        }
                    }

                    // The WhatsApp counter goes up before the task starts, and only when WhatsApp
                    // is installed. A missing app only shows a toast.
                    if (BaseActivity.isAppInstalled(ctx, "com.whatsapp")) {
                        BaseActivity.increase_whatsapp_number(mObjectId, viewHolder.postTextWhatsapp, mWhatsapp);
                        // The progress dialog is indeterminate and cancelable. appShare_PkgName is
                        // set after the dialog and before execute, so the task sees "Whatsapp".
                        viewHolder.setProgressDialog(ProgressDialog.show(ctx, "", ctx.getString(R.string.openning_whatsapp_message), true, true));
                        viewHolder.appShare_PkgName = "Whatsapp";
                        // The post type picks the task class. Each task does its work in
                        // onPostExecute on the UI thread, using the static fields set above.
                        if (mPostType.equals("image")) {
                            ViewHolder.share_Image_Post share_Post = new ViewHolder.share_Image_Post();
                            share_Post.execute();
                        } else if (mPostType.equals("gif")) {
                            ViewHolder.share_Gif_Post share_Post = new ViewHolder.share_Gif_Post();
                            share_Post.execute();
                        } else if (mPostType.equals("video")) {
                            ViewHolder.share_Video_Post share_Post = new ViewHolder.share_Video_Post();
                            share_Post.execute();
                        } else if (mPostType.equals("text")) {
                            ViewHolder.share_Text_Post share_Post = new ViewHolder.share_Text_Post();
                            share_Post.execute();
                        }
                        // execute() only queues the task, so this dismiss runs before the task's
                        // onPostExecute starts the share.
                        viewHolder.getProgressDialog().dismiss();
                    } else {
                        Toast.makeText(ctx, "Whatsapp not installed", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        viewHolder.shareMoreMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation;
                // Toggles the extra row. When it is visible it hides with the hide animation,
                // otherwise it shows with the show animation. The report and share icons follow
                // the container's visibility.
                if (viewHolder.shareMoreContainer.getVisibility() == View.VISIBLE) {
                    animation = AnimationUtils.loadAnimation(ctx, R.anim.category_holder_hide);
                    viewHolder.shareMoreContainer.setVisibility(View.GONE);
                    viewHolder.postReportIcon.setVisibility(View.GONE);
                    viewHolder.postShareIcon.setVisibility(View.GONE);
                } else {
                    animation = AnimationUtils.loadAnimation(ctx, R.anim.category_holder_show);
                    viewHolder.shareMoreContainer.setVisibility(View.VISIBLE);
                    viewHolder.postReportIcon.setVisibility(View.VISIBLE);
                    viewHolder.postShareIcon.setVisibility(View.VISIBLE);
                }
                viewHolder.shareMoreContainer.startAnimation(animation);
            }
        });

        // Same preparation as the WhatsApp handler, but with appShare_PkgName "more", which makes
        // the tasks open a system chooser. There is no install check and no counter increase here.
        viewHolder.postShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseActivity.getCurrUserId() == null) {
                    Intent intent = new Intent(ctx, ProfileActivity.class);
                    ctx.startActivity(intent);
                } else {
                    if (viewHolder.shareText != null) {
                        viewHolder.shareText = null;
                    }
                    String shareBy = "-By " + ctx.getResources().getString(R.string.app_name) + " " + ctx.getResources().getString(R.string.app_share_url);
                    if (mPostType.equals("text")) {
                        viewHolder.shareText = shareBy + "\n\n" + mDescription;
                    } else {
                        if (!mCaption.isEmpty()) {
                            viewHolder.shareText = shareBy + "\n\n" + mCaption;
                        }
                        // The permission and local-file checks match the WhatsApp handler. Either
                        // failure stops before the dialog and the task.
                        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(ctx, "Give permission for Storage, Go to Setting -> Apps find " + ctx.getResources().getString(R.string.app_name) + ". Click on Permission then enable storage permission.", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            File imageFile = BaseActivity.getFilename(mObjectId, mFileUrl);
                            String postType = null;
                            if (mPostType.equals("image")) {
                                postType = "image";
                            } else if (mPostType.equals("gif")) {
                                postType = "gif";
                            } else if (mPostType.equals("video")) {
                                postType = "video";
                            } else if (mPostType.equals("text")) {
                                postType = "text";
                            }
                            if (!imageFile.exists()) {
                                Toast.makeText(ctx, "Download " + postType + " First, Then Share", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                if (viewHolder.fileOnMobile != null) {
                                    viewHolder.fileOnMobile = null;
                                }
                                viewHolder.fileOnMobile = imageFile;
                            }
                        }
                    }
                    viewHolder.setProgressDialog(ProgressDialog.show(ctx, "", ctx.getString(R.string.openning_share_message), true, true));
                    viewHolder.appShare_PkgName = "more";
                    if (mPostType.equals("image")) {
                        ViewHolder.share_Image_Post share_Post = new ViewHolder.share_Image_Post();
                        share_Post.execute();
                    } else if (mPostType.equals("gif")) {
                        ViewHolder.share_Gif_Post share_Post = new ViewHolder.share_Gif_Post();
                        share_Post.execute();
                    } else if (mPostType.equals("video")) {
                        ViewHolder.share_Video_Post share_Post = new ViewHolder.share_Video_Post();
                        share_Post.execute();
                    } else if (mPostType.equals("text")) {
                        ViewHolder.share_Text_Post share_Post = new ViewHolder.share_Text_Post();
                        share_Post.execute();
                    }
                    viewHolder.getProgressDialog().dismiss();
                }
            }
        });

        viewHolder.postReportIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseActivity.getCurrUserId() == null) {
                    Intent intent = new Intent(ctx, ProfileActivity.class);
                    ctx.startActivity(intent);
                } else {
                    // The post id goes into the static reportPostId, which saveReportEntry reads
                    // back when the user confirms the dialog.
                    viewHolder.reportPostId = mObjectId;
                    viewHolder.post_Report_Screen();
                }
            }
        });

        // The loads below target the image view (at the image's own size), so this also cancels a
        // load still running for the post that a reused row showed before.
        Glide.clear(viewHolder.imageView);
        // Local copy at a hidden folder in the external storage root, named by the object id plus
        // .jpg.
        String finalFileName = Environment.getExternalStorageDirectory() + "/.Blouse Design/" + mObjectId + ".jpg";
        File finalFile = new File(finalFileName);
        // An existing copy is loaded through the same KitKat or FileProvider URI choice used for
        // the gif and video files. Otherwise the image comes from mImageUrl.
        if (finalFile.exists()) {
            Uri uri = null;
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                uri = Uri.fromFile(finalFile);
            } else {
                uri = FileProvider.getUriForFile(ctx, "in.co.rentaria.provider", finalFile);
            }
            // SIZE_ORIGINAL keeps the full decoded size, and Glide's disk cache is skipped for
            // both loads.
            Glide.with(ctx)
                    .load(uri)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .into(new BitmapImageViewTarget(viewHolder.imageView) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                            // The override sets the bitmap directly and ignores the animation
                            // argument.
                            viewHolder.imageView.setImageBitmap(bitmap);
                        }
                    });
        } else {
            Glide.with(ctx)
                    .load(mImageUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .into(new BitmapImageViewTarget(viewHolder.imageView) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                            viewHolder.imageView.setImageBitmap(bitmap);
                            // A network load is saved as a JPEG at quality 70 to
                            // BaseActivity.getFilename(mObjectId, mImageUrl). A failed write is
                            // only logged.
                            String finalFileName = BaseActivity.getFilename(mObjectId, mImageUrl).getAbsolutePath();
                            try {
                                FileOutputStream out = new FileOutputStream(finalFileName);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
        Glide.clear(holder.imageView);
        holder.imageView.setImageDrawable(null);
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    /**
     * Holds the bound views of one row. The static fields (shareText, appShare_PkgName,
     * reportPostId, fileOnMobile, view) are shared by every holder. view is overwritten each time a holder is
     * created, and the share tasks and report dialog read it for their Context.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each field is filled by ButterKnife.bind in the constructor from the id on its
         * annotation.
         */
        @BindView(R.id.item_image_img)
        protected ImageView imageView;
        @BindView(R.id.item_image_name)
        protected TextView imageName;

        @BindView(R.id.text_post_container)
        protected ScrollView textPostContainer;
        @BindView(R.id.text_post_content)
        protected TextView textPostContent;

        @BindView(R.id.video_play)
        protected ImageView videoPlay;
        @BindView(R.id.video_download)
        protected ImageView videoDownload;

        @BindView(R.id.gif_play)
        protected ImageView gifPlay;
        @BindView(R.id.gif_download)
        protected ImageView gifDownload;

        /**
         * One progress bar serves both gif and video downloads.
         */
        @BindView(R.id.file_download_progress)
        protected ProgressBar fileDownload;

        @BindView(R.id.image_zoom)
        protected ImageView zoomImage;

        @BindView(R.id.post_text_comments)
        protected TextView postTextComment;
        @BindView(R.id.post_comment_icon)
        protected ImageView postCommentIcon;
        @BindView(R.id.post_text_like)
        protected TextView postTextLike;
        @BindView(R.id.post_like_icon)
        protected ImageView postLikeIcon;
        @BindView(R.id.post_text_whatsapp)
        protected TextView postTextWhatsapp;
        @BindView(R.id.whatsapp)
        protected ImageView whatsappIcon;

        @BindView(R.id.post_author_icon)
        protected ImageView postAuthorIcon;
        @BindView(R.id.post_author_name)
        protected TextView postAuthorName;
        @BindView(R.id.post_author_status)
        protected TextView postAuthorStatus;
        @BindView(R.id.share_more_menu)
        protected ImageView shareMoreMenu;
        @BindView(R.id.share_more_container)
        protected LinearLayout shareMoreContainer;
        @BindView(R.id.post_report_icon)
        protected ImageView postReportIcon;
        @BindView(R.id.post_share_icon)
        protected ImageView postShareIcon;

        /**
         * shareText stays null for a non-text post with an empty caption, and the tasks put it
         * into EXTRA_TEXT as it is.
         */
        static String shareText, appShare_PkgName, reportPostId;
        static File fileOnMobile;

        protected static FrameLayout view;

        /**
         * Per-holder dialog, set by the share handlers just before a task is queued.
         */
        private ProgressDialog progressDialog;

        public ViewHolder(View view) {
            // Binds the fields, then records this row's root in the static view. The root must be
            // a FrameLayout, or the cast throws.
            super(view);
            ButterKnife.bind(this, view);
            ViewHolder.view = (FrameLayout) view;
            // With adjustViewBounds off, the image view keeps its layout bounds instead of
            // resizing to the bitmap's aspect ratio.
            imageView.setAdjustViewBounds(false);
        }

        public ProgressDialog getProgressDialog() {
            return progressDialog;
        }

        public void setProgressDialog(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        /**
         * doInBackground returns null, so the whole share runs in onPostExecute on the UI thread
         * once the queued task completes.
         */
        public static class share_Image_Post extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... strings) {
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Only the image task passes fileOnMobile through BaseActivity.writeTextOnImage.
                // The file it returns is the one shared.
                File imageFileToShare = BaseActivity.writeTextOnImage(view.getContext(), fileOnMobile);
                Uri uri = null;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    uri = Uri.fromFile(imageFileToShare);
                } else {
                    uri = FileProvider.getUriForFile(view.getContext(), "in.co.rentaria.provider", imageFileToShare);
                }

                // "Whatsapp" targets the WhatsApp package directly after checking again that it is
                // installed. Any other value, such as "more", shows a chooser.
                if (appShare_PkgName == "Whatsapp") { //Share_To_Whatsapp
                    if (BaseActivity.isAppInstalled(view.getContext(), "com.whatsapp")) {
                        Intent whatsappIntent = new Intent();
                        whatsappIntent.setType("image/*");
                        whatsappIntent.setPackage("com.whatsapp");
                        whatsappIntent.setAction(Intent.ACTION_SEND);
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        whatsappIntent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
                        view.getContext().startActivity(whatsappIntent);
                    }
                } else {  //Share_To_All_Other_Apps
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.setType("image/*");
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
                        view.getContext().startActivity(Intent.createChooser(shareIntent, "Select the App to Share"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public static class share_Gif_Post extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... strings) {
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Uri uri = null;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    uri = Uri.fromFile(fileOnMobile);
                } else {
                    uri = FileProvider.getUriForFile(view.getContext(), "in.co.rentaria.provider", fileOnMobile);
                }

                if (appShare_PkgName == "Whatsapp") { //Share_To_Whatsapp
                    if (BaseActivity.isAppInstalled(view.getContext(), "com.whatsapp")) {
                        Intent whatsappIntent = new Intent();
                        whatsappIntent.setType("image/*");
                        whatsappIntent.setPackage("com.whatsapp");
                        whatsappIntent.setAction(Intent.ACTION_SEND);
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        whatsappIntent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
                        view.getContext().startActivity(whatsappIntent);
                    }
                } else {  //Share_To_All_Other_Apps
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.setType("image/*");
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
                        view.getContext().startActivity(Intent.createChooser(shareIntent, "Select the App to Share"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public static class share_Video_Post extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... strings) {
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Uri uri = null;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    uri = Uri.fromFile(fileOnMobile);
                } else {
                    uri = FileProvider.getUriForFile(view.getContext(), "in.co.rentaria.provider", fileOnMobile);
                }

                if (appShare_PkgName == "Whatsapp") { //Share_To_Whatsapp
                    if (BaseActivity.isAppInstalled(view.getContext(), "com.whatsapp")) {
                        Intent whatsappIntent = new Intent();
                        whatsappIntent.setType("video/*");
                        whatsappIntent.setPackage("com.whatsapp");
                        whatsappIntent.setAction(Intent.ACTION_SEND);
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        whatsappIntent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
                        view.getContext().startActivity(whatsappIntent);
                    }
                } else {  //Share_To_All_Other_Apps
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.setType("video/*");
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
                        view.getContext().startActivity(Intent.createChooser(shareIntent, "Select the App to Share"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Sends only shareText as text/plain. There is no stream, so no read grant is added.
         */
        public static class share_Text_Post extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... strings) {
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (appShare_PkgName == "Whatsapp") { //Share_To_Whatsapp
                    if (BaseActivity.isAppInstalled(view.getContext(), "com.whatsapp")) {
                        Intent whatsappIntent = new Intent();
                        whatsappIntent.setType("text/plain");
                        whatsappIntent.setPackage("com.whatsapp");
                        whatsappIntent.setAction(Intent.ACTION_SEND);
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        view.getContext().startActivity(whatsappIntent);
                    }
                } else {  //Share_To_All_Other_Apps
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.setType("text/plain");
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        view.getContext().startActivity(Intent.createChooser(shareIntent, "Select the App to Share"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Static, so the dialog uses the Context of the row view recorded last. Cancel only closes
         * it; OK saves a report for reportPostId, closes the dialog and shows a toast.
         */
        public static void post_Report_Screen() {
            final Dialog share_dialog = new Dialog(view.getContext());
            share_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            share_dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            // Touching outside the dialog or pressing back cancels it without saving.
            share_dialog.setCanceledOnTouchOutside(true);
            share_dialog.setContentView(R.layout.post_report_dialog);
            share_dialog.setCancelable(true);
            share_dialog.show();

            Button report_cancel = (Button) share_dialog.findViewById(R.id.report_cancel);
            report_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share_dialog.dismiss();
                }
            });

            Button report_ok = (Button) share_dialog.findViewById(R.id.report_ok);
            report_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The save runs in the background, so the toast appears whether or not it
                    // succeeds.
                    saveReportEntry();
                    share_dialog.dismiss();
                    Toast.makeText(view.getContext(), R.string.crash_reporting, Toast.LENGTH_LONG).show();
                }
            });
        }

        public static void saveReportEntry() {
            // One "Report" row per report, keyed like the Like and WhatsApp rows.
            ParseObject report = new ParseObject("Report");
            // userId is the signed-in user, because the report handler opens this dialog only when
            // getCurrUserId is non-null.
            report.put("userId", BaseActivity.getCurrUserId());
            report.put("postId", reportPostId);
            // Each confirm adds a new row. Reporting the same post twice therefore stores two
            // rows.
            report.saveInBackground();
        }
    }

    public void setReportNumber(int reportNumber) {

    }

    private void setReportCount() {

    }
}
