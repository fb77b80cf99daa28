/*
 * Shows a list of contest questions in a RecyclerView, one row per ContestRecord, and writes the
 * user's answers straight back into those records. Each row shows either four tick-box options or
 * a free-text field, chosen per question when the row is bound. The constructor loads two fonts
 * and stores the answer colour in static fields, and QuestionViewHolder's constructor reads those
 * fields, so an adapter must be built before any holder is created. Every bind rebuilds the row
 * from its record and installs fresh listeners, which then update both the holder's selection
 * flags and the record's answer.
 */
package com.mitazo.app.appcontests;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitazo.app.R;

import java.util.ArrayList;

public class ContestQuestionsAdapter extends RecyclerView.Adapter<ContestQuestionsAdapter.QuestionViewHolder> {

    /**
     * These are static, so every adapter and holder shares them. The most recently built adapter
     * sets the fonts and colour for every holder created after it, including holders of adapters
     * built earlier.
     */
    public static Typeface regularTypeface, boldTypeface;
    /**
     * This is a hex colour without the '#', such as "1E88E5". The holder adds the '#' before
     * parsing, and Color.parseColor throws IllegalArgumentException if the result is not a valid
     * colour.
     */
    public static String answerColor;
    /**
     * The list is kept by reference and not copied, so answers set here show up in the caller's
     * own records.
     */
    private ArrayList<ContestRecord> questions;
    private Context context;

    public ContestQuestionsAdapter(Context context, ArrayList<ContestRecord> questions, String answerColor) {
        this.questions = questions;
        this.context = context;
        regularTypeface = Typeface.createFromAsset(context.getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
        boldTypeface = Typeface.createFromAsset(context.getResources().getAssets(), "AvenirNextLTPro-Bold.otf");
        ContestQuestionsAdapter.answerColor = answerColor;
    }

    @Override
    public int getItemCount() {
        // The same size is shown as the total in each row's position label.
        return questions.size();
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is ignored, so every row uses the same layout.
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, final int position) {
        bindQuestion(holder, position);
    }

    /**
     * Fills the holder from questions.get(position) and replaces every listener. The listeners
     * capture position, so a reused row that kept its old listeners would write into the wrong
     * question's record.
     */
    public void bindQuestion(final QuestionViewHolder holder, final int position) {

        // The label uses the record's own question number rather than the adapter position. A
        // record numbered 3 in a list of 10 shows "3 / 10".
        holder.positionView.setText(questions.get(position).getQuestionNumber() + " / " + String.valueOf(questions.size()));
        holder.questionView.setText(questions.get(position).getQuestion());
        holder.option1View.setText(questions.get(position).getOption1());
        holder.option2View.setText(questions.get(position).getOption2());
        holder.option3View.setText(questions.get(position).getOption3());
        holder.option4View.setText(questions.get(position).getOption4());
        // A hasOptions of "Yes", in any letter
        // case, shows the four options, anything else shows the text field, and a null value
        // throws.
        holder.hasOptions = questions.get(position).getHasOptions();

        if (holder.hasOptions.equalsIgnoreCase("Yes")) {
            holder.optionsLayout.setVisibility(View.VISIBLE);
            holder.answerLayout.setVisibility(View.GONE);
        } else {
            holder.optionsLayout.setVisibility(View.GONE);
            holder.answerLayout.setVisibility(View.VISIBLE);
        }

        // A reused row shows this question's own choice and text, not those of the question it
        // showed before.
        String answer = questions.get(position).getAnswer();
        // Only the answers "1" to "4" tick a box. An empty, null or "0" answer leaves all four
        // empty, and "0" is what a deselect writes. For example, "3" sets option3Selected to 1 and
        // the other three flags to 0.
        holder.option1Selected = "1".equals(answer) ? 1 : 0;
        holder.option2Selected = "2".equals(answer) ? 1 : 0;
        holder.option3Selected = "3".equals(answer) ? 1 : 0;
        holder.option4Selected = "4".equals(answer) ? 1 : 0;
        holder.option1Check.setBackgroundResource(holder.option1Selected == 1 ? R.drawable.ic_check_box_filled : R.drawable.ic_check_box_empty);
        holder.option2Check.setBackgroundResource(holder.option2Selected == 1 ? R.drawable.ic_check_box_filled : R.drawable.ic_check_box_empty);
        holder.option3Check.setBackgroundResource(holder.option3Selected == 1 ? R.drawable.ic_check_box_filled : R.drawable.ic_check_box_empty);
        holder.option4Check.setBackgroundResource(holder.option4Selected == 1 ? R.drawable.ic_check_box_filled : R.drawable.ic_check_box_empty);
        // The watcher of the question the row showed before goes, so typing writes only into
        // this question's record.
        holder.answerInput.removeTextChangedListener(holder.answerWatcher);
        // The saved text is loaded while no watcher is attached, so this setText does not fire
        // afterTextChanged and write the same value back.
        holder.answerInput.setText(answer);
        holder.answerWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Each edit replaces the whole stored answer with the field's current text. Typing
                // "ab" stores "a" and then "ab", with no merging of changes.
                questions.get(position).setAnswer(holder.answerInput.getText().toString());
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        };
        holder.answerInput.addTextChangedListener(holder.answerWatcher);

        // Together the four listeners make the boxes a single choice. A box can be ticked only
        // when none is ticked, and unticked only when it alone is ticked. Tapping another box
        // while one is ticked changes nothing and shows a toast, so switching from 2 to 3 takes a
        // tap on 2 and then a tap on 3.
        holder.option1Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // select option 1 if nothing is selected, deselect it if only it is selected
                if (holder.option1Selected == 0 && holder.option2Selected == 0 && holder.option3Selected == 0 && holder.option4Selected == 0) {
                    Log.e("option 1", "1");
                    holder.option1Selected = 1;
                    questions.get(position).setAnswer("1");
                    holder.option1Check.setBackgroundResource(R.drawable.ic_check_box_filled);
                } else if (holder.option1Selected == 1 && holder.option2Selected == 0 && holder.option3Selected == 0 && holder.option4Selected == 0) {
                    Log.e("option 1", "0");
                    holder.option1Selected = 0;
                    // A deselect stores "0" rather than clearing the answer, so on the next bind
                    // no box matches and all four show empty.
                    questions.get(position).setAnswer("0");
                    holder.option1Check.setBackgroundResource(R.drawable.ic_check_box_empty);
                } else {
                    Toast.makeText(context, "Please select a valid entry!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // This is reached only after a flag changed. The other images are redrawn empty so
                // they agree with the flags.
                holder.option2Check.setBackgroundResource(R.drawable.ic_check_box_empty);
                holder.option3Check.setBackgroundResource(R.drawable.ic_check_box_empty);
                holder.option4Check.setBackgroundResource(R.drawable.ic_check_box_empty);
            }
        });

        holder.option2Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // select option 2 if nothing is selected, deselect it if only it is selected
                if (holder.option1Selected == 0 && holder.option2Selected == 0 && holder.option3Selected == 0 && holder.option4Selected == 0) {
                    Log.e("option 2", "1");
                    holder.option2Selected = 1;
                    questions.get(position).setAnswer("2");
                    holder.option1Check.setBackgroundResource(R.drawable.ic_check_box_empty);
                    holder.option2Check.setBackgroundResource(R.drawable.ic_check_box_filled);
                } else if (holder.option1Selected == 0 && holder.option2Selected == 1 && holder.option3Selected == 0 && holder.option4Selected == 0) {
                    Log.e("option 2", "0");
                    holder.option2Selected = 0;
                    questions.get(position).setAnswer("0");
                    holder.option1Check.setBackgroundResource(R.drawable.ic_check_box_empty);
                    holder.option2Check.setBackgroundResource(R.drawable.ic_check_box_empty);
                } else {
                    Toast.makeText(context, "Please select a valid entry!", Toast.LENGTH_SHORT).show();
                    // Returning here leaves the flags, the images and the record's answer exactly
                    // as they were.
                    return;
                }
                holder.option3Check.setBackgroundResource(R.drawable.ic_check_box_empty);
                holder.option4Check.setBackgroundResource(R.drawable.ic_check_box_empty);
            }
        });

        holder.option3Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // select option 3 if nothing is selected, deselect it if only it is selected
                if (holder.option1Selected == 0 && holder.option2Selected == 0 && holder.option3Selected == 0 && holder.option4Selected == 0) {
                    Log.e("option 3", "1");
                    holder.option3Selected = 1;
                    questions.get(position).setAnswer("3");
                    holder.option1Check.setBackgroundResource(R.drawable.ic_check_box_empty);
                    holder.option2Check.setBackgroundResource(R.drawable.ic_check_box_empty);
                    holder.option3Check.setBackgroundResource(R.drawable.ic_check_box_filled);
                } else if (holder.option1Selected == 0 && holder.option2Selected == 0 && holder.option3Selected == 1 && holder.option4Selected == 0) {
                    Log.e("option 3", "0");
                    holder.option3Selected = 0;
                    questions.get(position).setAnswer("0");
                    holder.option1Check.setBackgroundResource(R.drawable.ic_check_box_empty);
                    holder.option2Check.setBackgroundResource(R.drawable.ic_check_box_empty);
                    holder.option3Check.setBackgroundResource(R.drawable.ic_check_box_empty);
                } else {
                    Toast.makeText(context, "Please select a valid entry!", Toast.LENGTH_SHORT).show();
                    return;
                }
                holder.option4Check.setBackgroundResource(R.drawable.ic_check_box_empty);
            }
        });

        holder.option4Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // select option 4 if nothing is selected, deselect it if only it is selected
                if (holder.option1Selected == 0 && holder.option2Selected == 0 && holder.option3Selected == 0 && holder.option4Selected == 0) {
                    Log.e("option 4", "1");
                    holder.option4Selected = 1;
                    // Options store their number as a string, the same values that bindQuestion
                    // compares when it restores the ticks.
                    questions.get(position).setAnswer("4");
                    holder.option1Check.setBackgroundResource(R.drawable.ic_check_box_empty);
                    holder.option2Check.setBackgroundResource(R.drawable.ic_check_box_empty);
                    holder.option3Check.setBackgroundResource(R.drawable.ic_check_box_empty);
                    holder.option4Check.setBackgroundResource(R.drawable.ic_check_box_filled);
                } else if (holder.option1Selected == 0 && holder.option2Selected == 0 && holder.option3Selected == 0 && holder.option4Selected == 1) {
                    Log.e("option 4", "0");
                    holder.option4Selected = 0;
                    questions.get(position).setAnswer("0");
                    holder.option1Check.setBackgroundResource(R.drawable.ic_check_box_empty);
                    holder.option2Check.setBackgroundResource(R.drawable.ic_check_box_empty);
                    holder.option3Check.setBackgroundResource(R.drawable.ic_check_box_empty);
                    holder.option4Check.setBackgroundResource(R.drawable.ic_check_box_empty);
                } else {
                    Toast.makeText(context, "Please select a valid entry!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });
    }

    /**
     * attachToRoot is false because RecyclerView adds the row itself. parent is still passed so
     * the layout's size parameters are resolved against it.
     */
    public QuestionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_contest_questions_layout, parent, false);

        return new QuestionViewHolder(itemView);
    }

    /**
     * Holds the row's views plus per-row state that bindQuestion resets on every bind: the four
     * selection flags, the question's hasOptions value and the current text watcher.
     */
    public static class QuestionViewHolder extends RecyclerView.ViewHolder {

        public TextView positionView, questionView, option1View, option2View, option3View, option4View;
        public ImageView option1Check, option2Check, option3Check, option4Check;
        public LinearLayout optionsLayout, answerLayout;
        public EditText answerInput;
        /**
         * Each flag is 1 when its box shows ticked and 0 otherwise, and the click listeners keep
         * at most one of them at 1.
         */
        public int option1Selected = 0, option2Selected = 0, option3Selected = 0, option4Selected = 0;
        public String hasOptions;
        /**
         * The watcher is kept so the next bind can remove it. Otherwise a reused row would gather
         * one watcher per earlier question, each writing into its own record.
         */
        public TextWatcher answerWatcher;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            positionView = (TextView) itemView.findViewById(R.id.tvAppContestQuestionPosition);
            questionView = (TextView) itemView.findViewById(R.id.tvAppContestQuestion);
            option1View = (TextView) itemView.findViewById(R.id.tvAppContestAnswerOption1);
            option2View = (TextView) itemView.findViewById(R.id.tvAppContestAnswerOption2);
            option3View = (TextView) itemView.findViewById(R.id.tvAppContestAnswerOption3);
            option4View = (TextView) itemView.findViewById(R.id.tvAppContestAnswerOption4);
            option1Check = (ImageView) itemView.findViewById(R.id.ivAppContestAnswerOption1);
            option2Check = (ImageView) itemView.findViewById(R.id.ivAppContestAnswerOption2);
            option3Check = (ImageView) itemView.findViewById(R.id.ivAppContestAnswerOption3);
            option4Check = (ImageView) itemView.findViewById(R.id.ivAppContestAnswerOption4);
            answerInput = (EditText) itemView.findViewById(R.id.etAppContestAnswer);
            optionsLayout = (LinearLayout) itemView.findViewById(R.id.llAppContestOptions);
            answerLayout = (LinearLayout) itemView.findViewById(R.id.lletAppContestAnswer);

            // These are the static typefaces loaded by the adapter constructor, read once when the
            // holder is built.
            positionView.setTypeface(boldTypeface);
            questionView.setTypeface(boldTypeface);
            option1View.setTypeface(regularTypeface);
            option2View.setTypeface(regularTypeface);
            option3View.setTypeface(regularTypeface);
            option4View.setTypeface(regularTypeface);
            answerInput.setTypeface(regularTypeface);

            // tint the answer field with the contest color
            answerInput.getBackground().setColorFilter(Color.parseColor("#" + answerColor), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
