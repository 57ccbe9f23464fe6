/*
 * Posts a comment on creation 4 through CommentDialog after signing in on an ExploreActivity. Each
 * step is checked both in the dialog and on the StandInServer. The helper reads the server's
 * comments over HTTP, so each check sees the server's state rather than the dialog's list.
 */
package com.obvotra.components.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.resources.StringResources;
import app.resources.ViewIds;

/** A comment is posted from the comments dialog; empty text is refused without a request. */
@RunWith(RobolectricTestRunner.class)
public class CommentDialogTest extends CommunityTestBase {

    /**
     * Fetches page 1 of creation 4's comments without extra headers and parses it; the URL is the
     * post URL followed by the page parameters.
     */
    private List<ApiCreationClasses.Comment> commentsOnServer() {
        return CommunityFragment.parseCommentsResponse(app.net.HttpUtils.getContent(
                CommunityFragment.commentPostUrl(server.baseUrl(), 4) + CommunityFragment.pageParamsUrl(1), null));
    }

    @Test
    public void postsACommentAndRefusesAnEmptyOne() throws Exception {
        Intent open = new Intent(context, ExploreActivity.class)
                .putExtra("url", CommunityFragment.recentCreationsUrl(context)).putExtra("title", "Explore");
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class, open).setup().get();
        signIn(explore, "ana", "anapassword");

        // The dialog opens asynchronously, so the test waits until the latest dialog is a
        // CommentDialog before using it.
        CommunityFragment.openCommentAsync(explore, 4, null);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommentDialog);
        CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
        TextView edit = dialog.findViewById(ViewIds.comment_edit);

        dialog.findViewById(ViewIds.send_button).performClick();
        assertEquals(explore.getString(StringResources.no_message_warning), ShadowToast.getTextOfLatestToast());
        // The empty send must leave the server untouched, not only show the warning.
        assertTrue(commentsOnServer().isEmpty());

        ListView list = dialog.findViewById(ViewIds.comment_listview);
        // Taken before sending, so the wait below can tell when the new comment has been added as
        // one more row.
        int rows = list.getAdapter().getCount();
        edit.setText("Lovely #OilPaint, @ben");
        dialog.findViewById(ViewIds.send_button).performClick();
        waitFor(() -> commentsOnServer().size() == 1 && list.getAdapter().getCount() == rows + 1);
        assertEquals("Lovely #OilPaint, @ben", commentsOnServer().get(0).text);
        // A successful send clears the edit field.
        assertEquals("", edit.getText().toString());
    }
}
