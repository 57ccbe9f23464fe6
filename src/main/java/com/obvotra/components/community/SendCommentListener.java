/*
 * Handles the send button of the comment dialog: it checks the typed text, clears the box, posts
 * the comment, and once the server answers and the own profile is loaded, builds a local row for
 * it. That row is appended to the dialog's adapter and to the creation's cached comments, which
 * are trimmed to the last five.
 */
package com.obvotra.components.community;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.net.NameValue;
import app.resources.StringResources;

/**
 * listeners for action of the send button on the comments view
 */
class SendCommentListener implements View.OnClickListener {

    final CommentDialog dialog;
	final Activity activity;
	final int creationId;

	SendCommentListener(CommentDialog dialog, Activity activity, int creationId) {
        this.dialog = dialog;
		this.activity = activity;
		this.creationId = creationId;
	}

	@Override
	public void onClick(View v) {
        // Rejects an empty text, the literal "null" or more than 250 characters with a toast,
        // before any request is made.
        String commentText = this.dialog.commentEdit.getText().toString();
        if (commentText
				.equals("") || commentText.equals("null")) {
            Toast.makeText(dialog.getContext(), StringResources.no_message_warning,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (commentText.length() > 250) {
            Toast.makeText(dialog.getContext(), StringResources.char_limit_warning,
					Toast.LENGTH_SHORT).show();
			return;
		}

        // The box is emptied and the keyboard hidden before the request goes out.
        dialog.resetInput();

        List<NameValue> params = new LinkedList<>();
        params.add(new NameValue("text", commentText));
        final String comment = commentText;
		final int creationId = this.creationId;

        CommunityFragment.postRequestWithMessage(activity, CommunityFragment.commentPostUrl(
				CommunityFragment.getBaseUrl(activity), creationId),
				params, response -> confirmPost(comment, creationId, response));
	}

	/**
	 * Loads the profile first because postComment builds the local row from
	 * ProfileFragment.ownProfile.
	 */
	private void confirmPost(final String text, final int creationId, final String commentResponse)
    {
        ProfileFragment.loadProfile(dialog.getOwnerActivity(), false, new Runnable()
        {
            @Override
            public void run() {
                postComment(text, commentResponse, creationId);
            }
        }, null, CommunityFragment.HOUR_MILLIS);
    }
	
	/**
	 * Only the id comes from the server's response; the rest of the row is built locally from the
	 * sent text and the own profile, with both timestamps set to the current UTC time.
	 */
	private void postComment(final String text, final String commentResponse, final int creationId)
    {
        //add comment to list
        TimeZone tz = TimeZone.getTimeZone("UTC");
        Calendar c = Calendar.getInstance(tz);
        Date now = c.getTime();
		// Locale.US and the UTC zone keep the digits and the timestamp independent of device
		// settings.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        df.setTimeZone(tz);
		String nowAsISO = df.format(now);
        ApiCreationClasses.User_ user = new ApiCreationClasses.User_(ProfileFragment.ownProfile.id, ProfileFragment.ownProfile.createdAt, ProfileFragment.ownProfile.updatedAt, ProfileFragment.ownProfile.username, ProfileFragment.ownProfile.name, ProfileFragment.ownProfile.image);
        String escapedText = CommunityFragment.escapeMentions(text);
        ApiCreationClasses.Comment commentParsed = CommunityFragment.parseCommentResponse(commentResponse);
        ApiCreationClasses.Comment comment = new ApiCreationClasses.Comment(commentParsed.id, escapedText, creationId, ProfileFragment.ownProfile.id, nowAsISO, nowAsISO, user);
        //add on cache
        if (CommunityFragment.creationCache != null && CommunityFragment.creationCache.containsKey(creationId)) {
            ApiCreationClasses.Creation creation = (ApiCreationClasses.Creation) CommunityFragment.creationCache.get(creationId);
            List comments = new ArrayList(creation.comments);
            comments.add(comment);
            // Example: 5 cached comments plus the new one make 6, from = 1, so the oldest cached
            // comment is dropped.
            int from = comments.size() - 5;
            if (from < 0) {from = 0;}
            //keep the last five comments in the cache
            creation.comments = (comments.subList(from, comments.size()));
            CommunityFragment.creationCache.put(creationId, creation);
        }
        //add on listview
        dialog.adapter.insertComment(false, comment);
        dialog.adapter.notifyDataSetChanged();
        // The delay gives the list time to lay out the new row before it scrolls to the bottom.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.scrollToBottom();
            }
        }, 200);
	}

}
