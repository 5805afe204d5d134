/*
 * Bottom-sheet dialog that shows an InfoSettings notice with a title, an HTML message and an
 * action button. Pressing the button opens the button's link and records the notice as visited.
 */
package kz.bravevan.agent.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.TextView;

import kz.bravevan.agent.service.settings.InfoSettingsService;
import kz.bravevan.common.response.settings.InfoSettings;

public class MainQuestionDialog extends AbstractBottomSheetDialog {

  TextView mDialogTitle;

  TextView mDialogText;

  TextView mOkButton;

  InfoSettings mInfoSettings;

  InfoSettingsService infoSettingsService;

  /**
   * mInfoSettings and its button must be non-null before this runs. The message is rendered as
   * HTML through Html.fromHtml, not shown as plain text.
   */
  public void afterViews() {
    setAttrOfDialogToBottom(getWindow());
    InfoSettings.ActionButton actionButton = mInfoSettings.getButton();
    mOkButton.setText(actionButton.getTitle());
    mDialogTitle.setText(mInfoSettings.getTitle());
    mDialogText.setText(Html.fromHtml(mInfoSettings.getMessage()));
  }

  /**
   * Opens the href with ACTION_VIEW, then marks the info settings visited, then closes. If no app
   * can handle the link, startActivity throws before the visit is recorded.
   */
  public void ok() {
    InfoSettings.ActionButton actionButton = mInfoSettings.getButton();
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(actionButton.getHref())));
    infoSettingsService.infoSettingsVisited();
    finish();
  }

  @Override
  public void close() {
    finish();
  }

}
