/*
 * Binds and releases the views of one SimpleImageItem.ViewHolder row. The constructor finds each
 * view in the row's inflated layout by its resource id and stores it in the matching holder field.
 * unbind() then nulls every one of those fields and the link to the holder, so a binding can be
 * released only once.
 */
package in.co.rentaria.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.co.rentaria.R;

public class SimpleImageItem$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound. It is set in the constructor and cleared in unbind(), and the null value
   * is how a second unbind() call is detected.
   */
  private SimpleImageItem.ViewHolder target;

  /**
   * Each lookup throws, with a message naming the field, if source lacks the id or the view there
   * is of another class. The row layout must therefore contain all 23 ids listed below, with these
   * view types.
   */
  public SimpleImageItem$ViewHolder_ViewBinding(SimpleImageItem.ViewHolder target, View source) {
    this.target = target;

    // The quoted field description is used only to build the error message when the lookup fails.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.item_image_img, "field 'imageView'", ImageView.class);
    target.imageName = Utils.findRequiredViewAsType(source, R.id.item_image_name, "field 'imageName'", TextView.class);
    target.textPostContainer = Utils.findRequiredViewAsType(source, R.id.text_post_container, "field 'textPostContainer'", ScrollView.class);
    target.textPostContent = Utils.findRequiredViewAsType(source, R.id.text_post_content, "field 'textPostContent'", TextView.class);
    target.videoPlay = Utils.findRequiredViewAsType(source, R.id.video_play, "field 'videoPlay'", ImageView.class);
    target.videoDownload = Utils.findRequiredViewAsType(source, R.id.video_download, "field 'videoDownload'", ImageView.class);
    target.gifPlay = Utils.findRequiredViewAsType(source, R.id.gif_play, "field 'gifPlay'", ImageView.class);
    target.gifDownload = Utils.findRequiredViewAsType(source, R.id.gif_download, "field 'gifDownload'", ImageView.class);
    // The progress bar's id is file_download_progress, but it fills the field fileDownload, the
    // spinner SimpleImageItem shows while a gif or video downloads.
    target.fileDownload = Utils.findRequiredViewAsType(source, R.id.file_download_progress, "field 'fileDownload'", ProgressBar.class);
    target.zoomImage = Utils.findRequiredViewAsType(source, R.id.image_zoom, "field 'zoomImage'", ImageView.class);
    target.postTextComment = Utils.findRequiredViewAsType(source, R.id.post_text_comments, "field 'postTextComment'", TextView.class);
    target.postCommentIcon = Utils.findRequiredViewAsType(source, R.id.post_comment_icon, "field 'postCommentIcon'", ImageView.class);
    target.postTextLike = Utils.findRequiredViewAsType(source, R.id.post_text_like, "field 'postTextLike'", TextView.class);
    target.postLikeIcon = Utils.findRequiredViewAsType(source, R.id.post_like_icon, "field 'postLikeIcon'", ImageView.class);
    target.postTextWhatsapp = Utils.findRequiredViewAsType(source, R.id.post_text_whatsapp, "field 'postTextWhatsapp'", TextView.class);
    target.whatsappIcon = Utils.findRequiredViewAsType(source, R.id.whatsapp, "field 'whatsappIcon'", ImageView.class);
    target.postAuthorIcon = Utils.findRequiredViewAsType(source, R.id.post_author_icon, "field 'postAuthorIcon'", ImageView.class);
    target.postAuthorName = Utils.findRequiredViewAsType(source, R.id.post_author_name, "field 'postAuthorName'", TextView.class);
    target.postAuthorStatus = Utils.findRequiredViewAsType(source, R.id.post_author_status, "field 'postAuthorStatus'", TextView.class);
    target.shareMoreMenu = Utils.findRequiredViewAsType(source, R.id.share_more_menu, "field 'shareMoreMenu'", ImageView.class);
    target.shareMoreContainer = Utils.findRequiredViewAsType(source, R.id.share_more_container, "field 'shareMoreContainer'", LinearLayout.class);
    target.postReportIcon = Utils.findRequiredViewAsType(source, R.id.post_report_icon, "field 'postReportIcon'", ImageView.class);
    target.postShareIcon = Utils.findRequiredViewAsType(source, R.id.post_share_icon, "field 'postShareIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The holder is copied to a local first so that the field can be cleared before the views are
    // released through the local.
    SimpleImageItem.ViewHolder target = this.target;
    // A repeated call finds target already null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the holder's references to the row's views. The order among these
    // assignments does not matter.
    target.imageView = null;
    target.imageName = null;
    target.textPostContainer = null;
    target.textPostContent = null;
    target.videoPlay = null;
    target.videoDownload = null;
    target.gifPlay = null;
    target.gifDownload = null;
    target.fileDownload = null;
    target.zoomImage = null;
    target.postTextComment = null;
    target.postCommentIcon = null;
    target.postTextLike = null;
    target.postLikeIcon = null;
    target.postTextWhatsapp = null;
    target.whatsappIcon = null;
    target.postAuthorIcon = null;
    target.postAuthorName = null;
    target.postAuthorStatus = null;
    target.shareMoreMenu = null;
    target.shareMoreContainer = null;
    target.postReportIcon = null;
    target.postShareIcon = null;
  }
}
