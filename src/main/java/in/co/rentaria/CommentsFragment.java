package in.co.rentaria;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

/**
 * Lists the comments of one post, oldest first, and adds new ones as the current user.
 */
public class CommentsFragment extends Fragment {
    private static final String ARG_POST_KEY = "post_key";

    private String postKey;
    private EditText commentText;
    private ArrayAdapter<Comment> commentsAdapter;

    public CommentsFragment() {
    }

    public static CommentsFragment newInstance(String postKey) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_POST_KEY, postKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postKey = getArguments().getString(ARG_POST_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comments, container, false);
        ListView commentsList = (ListView) view.findViewById(R.id.comments_list);
        commentText = (EditText) view.findViewById(R.id.comment_text);
        Button sendButton = (Button) view.findViewById(R.id.comment_send);

        // One row per comment: the author's name above the text.
        commentsAdapter = new ArrayAdapter<Comment>(getActivity(), R.layout.comment_row) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.comment_row, parent, false);
                }
                Comment comment = getItem(position);
                ((TextView) row.findViewById(R.id.comment_author)).setText(comment.getUser().getString("name"));
                ((TextView) row.findViewById(R.id.comment_content)).setText(comment.getContent());
                return row;
            }
        };
        commentsList.setAdapter(commentsAdapter);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveComment();
            }
        });

        loadComments();
        return view;
    }

    private void loadComments() {
        ParseQuery<Comment> query = ParseQuery.getQuery(Comment.class);
        query.whereEqualTo("postId", postKey);
        query.include("user");
        query.orderByAscending("createdAt");
        query.findInBackground(new FindCallback<Comment>() {
            @Override
            public void done(List<Comment> comments, ParseException e) {
                if (e == null) {
                    commentsAdapter.clear();
                    commentsAdapter.addAll(comments);
                }
            }
        });
    }

    private void saveComment() {
        String content = commentText.getText().toString().trim();
        if (content.isEmpty()) {
            commentText.setError(getString(R.string.error_required_field));
            return;
        }

        Comment comment = new Comment();
        comment.setUserObjectId(BaseActivity.getCurrUserId());
        comment.setPostObjectId(postKey);
        comment.setUser(ParseUser.getCurrentUser());
        comment.setContent(content);
        comment.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    commentText.setText("");
                    loadComments();
                } else {
                    Toast.makeText(commentText.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
