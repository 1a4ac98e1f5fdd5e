/*
 * Builds and saves a new visit for one school program. onCreate loads the school, program and
 * question rows from DBHelper, then generateClasses, generateView and applyRules draw the inputs
 * and hide the ones that current answers rule out. Each top-level question gets one block and one
 * input, registered by question id in radioGroups, spinners, checkBoxes or editTexts, while child
 * text and dropdown questions repeat inside removable cards listed in groupInputs. saveVisit
 * checks the header fields and refuses a second visit on the same date (and class, when one is
 * chosen). It then writes the visit, its answers, its card answers and the optional photo in one
 * database transaction, using the location and photo that captureLocation and onActivityResult
 * stored earlier.
 */
package com.syvitix.govpartner.Activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.Classes.FallbackLocationTracker;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Model.Dropdown;
import com.syvitix.govpartner.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for a new visit to the school program given by the SchoolProgramID extra. It is the
 * editable twin of VisitView: the same question rows, drawn as inputs. The visit and its answers
 * are saved unsynced (sync=0), so the next sync uploads them, and RESULT_OK makes VisitPage reload.
 */
public class AddVisit extends AppCompatActivity {

    /**
     * Request code for the location permission prompt in captureLocation; no handler in this class
     * reads it back, so the user taps the location icon again once permission is granted.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Request code for the image chooser; onActivityResult acts only on results carrying this
     * code.
     */
    private static final int PICK_IMAGE_REQUEST = 2;
    Context context;
    Toolbar toolbar;
    DBHelper dbHelper;
    /**
     * SPID comes from the launching intent, and the other ids and program settings are read for it
     * once in onCreate; every later method relies on them being set before any view is built.
     */
    private String SPID = "", schoolID, stateID, programID, supportingClasses, perClassData;
    /**
     * Raw rows from getQuestionOptionData, each keyed by question_id, value_type, parameter_name,
     * parent_id, option_ids, options and is_category; their order is the drawing order and the
     * saving order.
     */
    private ArrayList<HashMap> questionOption;
    // child text and dropdown questions, drawn once per group card as VisitView does
    private ArrayList<HashMap<String, String>> hashMapAssessment = new ArrayList<>();
    /**
     * One list of input views per card, in the same order as hashMapAssessment, so that index i of
     * a card always answers hashMapAssessment entry i; removing a card removes its list here too.
     */
    private ArrayList<ArrayList<View>> groupInputs = new ArrayList<>();
    // one block per top-level question, so the show/hide rules can act on a whole question
    private LinkedHashMap<String, LinearLayout> questionBlocks = new LinkedHashMap<>();
    /**
     * Each top-level question id appears in at most one of these four maps, chosen by its
     * value_type; saveVisit tries the maps in this order to find how to read the answer.
     */
    private HashMap<String, RadioGroup> radioGroups = new HashMap<>();
    private HashMap<String, Spinner> spinners = new HashMap<>();
    private HashMap<String, EditText> editTexts = new HashMap<>();
    private HashMap<String, ArrayList<CheckBox>> checkBoxes = new HashMap<>();
    private LinearLayout mainLinearLayout, assessmentLinearLayout, childClassesLinearLayout;
    private TextInputLayout textInputLayoutAttendance;
    private EditText etDate, etAttendance;
    private TextView tvSchoolName, tvVillageName, tvLatitude, tvLongitude;
    private ImageView ivDatePicker, ivGetLocation, captureImage;
    private Button btnAddAssessment, btnSave;
    private RadioGroup rgClasses;
    /**
     * Shared by every date picker, so a newly opened picker starts at the last date picked in any
     * field.
     */
    private Calendar dateTime = Calendar.getInstance();
    /**
     * Stay 0.0 until captureLocation succeeds, and are saved as "0.0" if the location is never
     * captured.
     */
    private double latitude = 0.0, longitude = 0.0;
    /**
     * The URI is kept even when reading it fails; saveVisit then stores the address in place of
     * the bytes.
     */
    private Uri visitImageUri;
    private byte[] visitImage;

    /**
     * Order matters here: the database reads must finish before generateClasses and generateView,
     * which read programID, supportingClasses, perClassData and questionOption. applyRules must
     * run after generateView so that the blocks and radio groups it checks exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_visit);
        context = this;
        dbHelper = new DBHelper(context);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        tvSchoolName = findViewById(R.id.visit_school_name);
        tvVillageName = findViewById(R.id.visit_village_name);
        etDate = findViewById(R.id.visit_date);
        ivDatePicker = findViewById(R.id.visit_date_picker);
        textInputLayoutAttendance = findViewById(R.id.tot_attendance_layout);
        etAttendance = findViewById(R.id.visit_attendance);
        ivGetLocation = findViewById(R.id.visit_get_location);
        tvLatitude = findViewById(R.id.visit_location_latitude);
        tvLongitude = findViewById(R.id.visit_location_longitude);
        captureImage = findViewById(R.id.visit_image);
        childClassesLinearLayout = findViewById(R.id.childClassesLinearLayout);
        mainLinearLayout = findViewById(R.id.mainLinearLayout);
        assessmentLinearLayout = findViewById(R.id.assessmentLinearLayout);
        btnAddAssessment = findViewById(R.id.btn_add_assessment);
        btnSave = findViewById(R.id.visit_save);

        // A missing or unknown SchoolProgramID leaves programID unusable, and the programID.equals
        // calls below then fail, so callers must pass a valid id.
        SPID = getIntent().getStringExtra("SchoolProgramID");

        dbHelper.open();
        tvSchoolName.setText(dbHelper.getSchoolName(SPID));
        tvVillageName.setText(dbHelper.getVillageNameBySPID(SPID));
        schoolID = dbHelper.getSchoolID(SPID);
        stateID = dbHelper.getStateID(SPID);
        programID = dbHelper.getProgramID(SPID);
        questionOption = dbHelper.getQuestionOptionData(stateID, programID);
        supportingClasses = dbHelper.getSupportingClasses(programID);
        perClassData = dbHelper.getIsPerClassData(programID);
        dbHelper.close();

        // Same program switches as VisitView: attendance hint or no attendance field, and a photo
        // only for programs 25 and 15.
        if (programID.equals("25")) {
            textInputLayoutAttendance.setHint("नामाँकित बच्चों की उपस्थिति:");
        } else if (programID.equals("29")) {
            textInputLayoutAttendance.setHint("Head count on visit day");
        } else if (programID.equals("16") || programID.equals("24") || programID.equals("27") || programID.equals("28")) {
            textInputLayoutAttendance.setVisibility(View.GONE);
        }
        if (programID.equals("25") || programID.equals("15")) {
            captureImage.setVisibility(View.VISIBLE);
        }

        generateClasses();
        generateView();
        applyRules();

        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(etDate);
            }
        });
        ivDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(etDate);
            }
        });
        ivGetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureLocation();
            }
        });
        captureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
            }
        });
        btnAddAssessment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAssessmentGroup();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVisit();
            }
        });
    }

    /**
     * The "Class Observed" choice, shown for the same programs as in VisitView. The chosen class
     * becomes the visit's applicable_class.
     */
    void generateClasses() {
        // When any condition holds no class choice is drawn and rgClasses stays null. saveVisit
        // treats null as "no class", skipping the class check and using the date-only duplicate
        // lookup.
        if (!"1".equals(perClassData) || supportingClasses == null ||
                Arrays.asList("16", "21", "24", "27", "28").contains(programID)) {
            return;
        }
        childClassesLinearLayout.addView(questionLabel("Class Observed"));
        rgClasses = new RadioGroup(this);
        rgClasses.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lpClassRg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lpClassRg.setMargins(convertDpToPixel(15), convertDpToPixel(10), convertDpToPixel(15), 0);
        rgClasses.setLayoutParams(lpClassRg);
        // A value such as "1,2,3" gives three buttons labelled "Class 1" to "Class 3", each tagged
        // with its bare number, and the tag is what saveVisit stores as applicable_class.
        String[] classList = supportingClasses.split(",");
        for (int i = 0; i < classList.length; i++) {
            RadioButton rbAction = new RadioButton(this);
            rbAction.setText("Class " + classList[i]);
            rbAction.setTag(classList[i]);
            RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            rprms.weight = 1;
            rbAction.setLayoutParams(rprms);
            rbAction.setTextColor(getResources().getColor(R.color.radioColor));
            rgClasses.addView(rbAction);
        }
        childClassesLinearLayout.addView(rgClasses);
    }

    /**
     * Walks questionOption as VisitView does and picks an input by value_type and parent_id.
     * Child text and dropdown rows are only collected; they are drawn per group by
     * addAssessmentGroup.
     */
    void generateView() {
        for (int i = 0; i < questionOption.size(); i++) {
            HashMap<String, String> allQues = questionOption.get(i);
            final String questionId = allQues.get("question_id");
            String valueType = allQues.get("value_type");
            String parameterName = allQues.get("parameter_name");
            // Only rows with parent_id "0" count as top level; child rows of other value types
            // still get their own block and input below.
            boolean topLevel = "0".equals(allQues.get("parent_id"));

            if (valueType.equals("label")) {
                TextView genlabeltxt = questionLabel(parameterName);
                // Category labels go into the assessment area, ahead of any cards added later;
                // every other label is drawn as a dark banner in the main form.
                if ("1".equals(allQues.get("is_category"))) {
                    assessmentLinearLayout.addView(genlabeltxt);
                } else {
                    genlabeltxt.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                    genlabeltxt.setPadding(8, 8, 8, 8);
                    genlabeltxt.setTextColor(getResources().getColor(R.color.b_home_d));
                    mainLinearLayout.addView(genlabeltxt);
                }
                continue;
            }
            // These rows get no block and no input here, so saveVisit's per-question loop skips
            // them and only the card loop saves them.
            if (!topLevel && (valueType.equals("text") || valueType.equals("dropdown"))) {
                HashMap<String, String> questionMap = new HashMap<>();
                questionMap.put("questionId", questionId);
                questionMap.put("questionText", parameterName);
                questionMap.put("questionType", valueType);
                questionMap.put("optionId", allQues.get("option_ids"));
                questionMap.put("options", allQues.get("options"));
                hashMapAssessment.add(questionMap);
                continue;
            }

            LinearLayout block = new LinearLayout(this);
            block.setOrientation(LinearLayout.VERTICAL);
            block.setTag(questionId);
            // The block is registered before its input is added, so applyRules and saveVisit can
            // hide, or skip, the whole question by its id.
            questionBlocks.put(questionId, block);
            mainLinearLayout.addView(block);

            if (valueType.equals("dropdown")) {
                Spinner visitDropdown = dropdown(parameterName, allQues.get("option_ids"), allQues.get("options"));
                LinearLayout.LayoutParams svlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                svlp.setMargins(convertDpToPixel(8), convertDpToPixel(10), convertDpToPixel(8), 0);
                visitDropdown.setLayoutParams(svlp);
                // Spinner changes do not call applyRules; only radio groups drive the show and
                // hide rules.
                spinners.put(questionId, visitDropdown);
                block.addView(visitDropdown);
            } else if (valueType.equals("text") || valueType.equals("number") || valueType.equals("date")) {
                LinearLayout.LayoutParams loayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                loayoutParams.setMargins(convertDpToPixel(15), convertDpToPixel(5), convertDpToPixel(15), convertDpToPixel(5));
                TextInputLayout textInputLayout = new TextInputLayout(this);
                textInputLayout.setLayoutParams(loayoutParams);
                final EditText visitEditText = new EditText(this);
                // The attendance hint for this one question is swapped for program 25, as onCreate
                // does for the main attendance field.
                if (parameterName.equals("Total Attendance 3-5") && programID.equals("25")) {
                    textInputLayout.setHint("अनामांकित बच्चों की उपस्थिति :");
                } else {
                    textInputLayout.setHint(parameterName);
                }
                visitEditText.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_edit_text_general));
                visitEditText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                visitEditText.setTextSize(15);
                // Text and date fields keep the default input type; only number rows get a numeric
                // keyboard.
                if (valueType.equals("number")) {
                    visitEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                textInputLayout.addView(visitEditText);
                editTexts.put(questionId, visitEditText);
                if (valueType.equals("date")) {
                    // Date fields are not focusable, so they cannot be typed into; the field and
                    // the calendar icon both open the picker, which writes the date in dd-MM-yyyy
                    // form.
                    visitEditText.setFocusable(false);
                    visitEditText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDatePicker(visitEditText);
                        }
                    });
                    RelativeLayout relativeLayout = new RelativeLayout(this);
                    RelativeLayout.LayoutParams dateButtonParams = new RelativeLayout.LayoutParams(convertDpToPixel(40), convertDpToPixel(40));
                    dateButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    dateButtonParams.setMargins(convertDpToPixel(15), 15, convertDpToPixel(15), 0);
                    ImageView dateButton = new ImageView(this);
                    dateButton.setLayoutParams(dateButtonParams);
                    dateButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    dateButton.setImageDrawable(getResources().getDrawable(R.drawable.calendar));
                    dateButton.setPadding(5, 5, 5, 5);
                    dateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDatePicker(visitEditText);
                        }
                    });
                    relativeLayout.addView(textInputLayout);
                    relativeLayout.addView(dateButton);
                    block.addView(relativeLayout);
                } else {
                    block.addView(textInputLayout);
                }
            } else if (valueType.equals("checkbox") || valueType.equals("multisel")) {
                block.addView(questionLabel(parameterName));
                ArrayList<CheckBox> boxes = new ArrayList<>();
                ArrayList<Dropdown> options = optionList(allQues.get("option_ids"), allQues.get("options"));
                LinearLayout.LayoutParams cblayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                cblayoutParams.setMargins(convertDpToPixel(30), 0, convertDpToPixel(5), 0);
                for (int j = 0; j < options.size(); j++) {
                    CheckBox checkBox = new CheckBox(this);
                    checkBox.setLayoutParams(cblayoutParams);
                    checkBox.setTag(options.get(j).ID);
                    // Integer.parseInt throws on an option id that is not numeric, so checkbox and
                    // radio options need integer ids.
                    checkBox.setId(Integer.parseInt(options.get(j).ID));
                    checkBox.setText(options.get(j).Label);
                    checkBox.setTextColor(getResources().getColor(R.color.radioColor));
                    boxes.add(checkBox);
                    block.addView(checkBox);
                }
                checkBoxes.put(questionId, boxes);
            } else {
                // everything else is a single choice, as VisitView's RadioGroup branch
                block.addView(questionLabel(parameterName));
                RadioGroup rgv = new RadioGroup(this);
                rgv.setOrientation(RadioGroup.VERTICAL);
                LinearLayout.LayoutParams lpRadioGroup = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lpRadioGroup.setMargins(convertDpToPixel(15), convertDpToPixel(10), convertDpToPixel(15), 0);
                rgv.setLayoutParams(lpRadioGroup);
                rgv.setTag(questionId);
                ArrayList<Dropdown> options = optionList(allQues.get("option_ids"), allQues.get("options"));
                for (int k = 0; k < options.size(); k++) {
                    RadioButton rb = new RadioButton(this);
                    rb.setText(options.get(k).Label);
                    rb.setTag(options.get(k).ID);
                    // option ids are the button ids, as in VisitView
                    rb.setId(Integer.parseInt(options.get(k).ID));
                    rb.setTextColor(getResources().getColor(R.color.radioColor));
                    rgv.addView(rb);
                }
                // Every change of a single-choice answer re-runs the rules over all blocks, so a
                // dependent question appears or disappears at once.
                rgv.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        applyRules();
                    }
                });
                radioGroups.put(questionId, rgv);
                block.addView(rgv);
            }
        }
        // The add-card button stays hidden unless at least one child text or dropdown question was
        // collected.
        if (hashMapAssessment.size() > 0) {
            btnAddAssessment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The answer-driven rules VisitView applies when showing a visit: question 137 is left out
     * when 136 is 401 or 402, 139 when 138 is 415 or 416; for program 16, answer 184 to 54 hides
     * 55; for program 15, answer 178 to 51 (class not conducted) hides every other question.
     * Hidden questions are not saved.
     */
    void applyRules() {
        // When program 15 has option 178 chosen on question 51, classConducted is false and every
        // block except question 51 is hidden, so the answer can still be changed back.
        boolean classConducted = !(programID.equals("15") && isChecked("51", "178"));
        for (Map.Entry<String, LinearLayout> block : questionBlocks.entrySet()) {
            String questionId = block.getKey();
            boolean show = classConducted || questionId.equals("51");
            // Each dependent rule is ANDed with classConducted, so a question hidden by the
            // program 15 rule stays hidden even when its own rule would show it.
            if (questionId.equals("137")) {
                show = show && !isChecked("136", "401") && !isChecked("136", "402");
            } else if (questionId.equals("139")) {
                show = show && !isChecked("138", "415") && !isChecked("138", "416");
            } else if (questionId.equals("55") && programID.equals("16")) {
                show = show && !isChecked("54", "184");
            }
            // GONE rather than INVISIBLE removes the space as well; saveVisit reads this
            // visibility to decide which answers to write.
            block.getValue().setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns false when the question has no radio group or nothing is chosen, because
     * getCheckedRadioButtonId then returns -1, which never equals an option id. This works only
     * because generateView sets each radio button's id to its parsed option id.
     */
    boolean isChecked(String questionId, String optionId) {
        RadioGroup radioGroup = radioGroups.get(questionId);
        return radioGroup != null && radioGroup.getCheckedRadioButtonId() == Integer.parseInt(optionId);
    }

    /**
     * Adds one card with an input per child question. Cards are numbered in order on save, and
     * each card stores one answer per child question, so VisitView can match them by position.
     */
    void addAssessmentGroup() {
        final CardView cardView = new CardView(this);
        LinearLayout.LayoutParams lpCardView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lpCardView.setMargins(convertDpToPixel(15), convertDpToPixel(5), convertDpToPixel(15), convertDpToPixel(5));
        cardView.setLayoutParams(lpCardView);
        cardView.setRadius(9);
        cardView.setContentPadding(15, 15, 15, 15);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // The card's input list is created before the remove handler, so the handler can drop
        // exactly this list from groupInputs by identity along with the card.
        final ArrayList<View> inputs = new ArrayList<>();
        ImageView ivRemove = new ImageView(this);
        LinearLayout.LayoutParams lpRemove = new LinearLayout.LayoutParams(convertDpToPixel(24), convertDpToPixel(24));
        lpRemove.gravity = Gravity.RIGHT;
        ivRemove.setLayoutParams(lpRemove);
        ivRemove.setImageResource(R.drawable.close);
        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assessmentLinearLayout.removeView(cardView);
                // Later cards move down one place, so numbering at save follows the cards that
                // remain: removing the first of two cards saves the other as group 1.
                groupInputs.remove(inputs);
            }
        });
        linearLayout.addView(ivRemove);

        for (int i = 0; i < hashMapAssessment.size(); i++) {
            HashMap<String, String> questionMap = hashMapAssessment.get(i);
            View input;
            // Only "dropdown" rows become spinners; every other child row becomes a plain text
            // field, and saveVisit tells them apart by view class.
            if (questionMap.get("questionType").equals("dropdown")) {
                input = dropdown(questionMap.get("questionText"), questionMap.get("optionId"), questionMap.get("options"));
            } else {
                EditText editText = new EditText(this);
                editText.setHint(questionMap.get("questionText"));
                input = editText;
            }
            inputs.add(input);
            linearLayout.addView(input);
        }
        // The list holds one view per hashMapAssessment entry, in the same order, which saveVisit
        // relies on when it looks up question ids by index.
        groupInputs.add(inputs);
        cardView.addView(linearLayout);
        assessmentLinearLayout.addView(cardView);
    }

    void saveVisit() {
        String visitDate = etDate.getText().toString();
        String attendance = etAttendance.getText().toString();
        String applicableClass = "";
        // The tag, not the label, becomes the class value, e.g. "2" rather than "Class 2".
        if (rgClasses != null && rgClasses.getCheckedRadioButtonId() != -1) {
            applicableClass = rgClasses.findViewById(rgClasses.getCheckedRadioButtonId()).getTag().toString();
        }
        // The class is required only when the class choice was drawn, and attendance only when its
        // field is visible, so programs that hide either can save without it.
        if (visitDate.equals("") || (rgClasses != null && applicableClass.equals("")) ||
                (textInputLayoutAttendance.getVisibility() == View.VISIBLE && attendance.equals(""))) {
            Toast.makeText(context, "All fields are necessary.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Locale.US keeps the digits Western whatever the device locale; the same timestamp is
        // passed twice to insertNewVisit.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
        // VisitView reads geo_location as JSON with "lat" and "long"
        JSONObject geoLocation = new JSONObject();
        try {
            // Both coordinates are stored as strings, e.g. {"lat":"0.0","long":"0.0"} when no
            // location was captured.
            geoLocation.put("lat", String.valueOf(latitude));
            geoLocation.put("long", String.valueOf(longitude));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dbHelper.open();
        // With a class choice, a second visit on the same date is allowed for a different class;
        // without one, any visit on that date blocks the save.
        boolean visitExists = rgClasses != null ? dbHelper.isVisitAvailableOnDate(SPID, visitDate, applicableClass)
                : dbHelper.isVisitAvailableOnDate(SPID, visitDate);
        if (visitExists) {
            // The helper is closed before returning here, because this early exit lies outside the
            // try/finally below that closes it on the normal path.
            dbHelper.close();
            Toast.makeText(context, "You can't add multiple visits on same date.", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Every insert below sits between the begin and completion calls, and the finally
            // always ends the transaction and closes the helper. An exception before
            // setTransactionCompleted therefore skips that call, and the success toast and finish
            // are never reached.
            dbHelper.setbeginTransaction();
            // type_of_data 3 (intervention data) is the visit table's default
            String localVisitID = String.valueOf(dbHelper.insertNewVisit("", SPID, schoolID, programID, visitDate, "3",
                    geoLocation.toString(), attendance, applicableClass, now, now, 1, 0));
            for (int i = 0; i < questionOption.size(); i++) {
                // The cast is needed because questionOption holds raw HashMaps.
                String questionId = (String) questionOption.get(i).get("question_id");
                LinearLayout block = questionBlocks.get(questionId);
                // Labels and child text or dropdown rows have no block, and hidden questions are
                // dropped here, so nothing under a hidden block is written.
                if (block == null || block.getVisibility() != View.VISIBLE) {
                    continue;
                }
                if (radioGroups.containsKey(questionId)) {
                    RadioGroup radioGroup = radioGroups.get(questionId);
                    // An unanswered radio question writes no row; a chosen one stores the option
                    // id from the tag and its label text, with group "0" marking a top-level
                    // answer.
                    if (radioGroup.getCheckedRadioButtonId() != -1) {
                        RadioButton rb = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                        dbHelper.insertVisitData("", localVisitID, questionId, rb.getTag().toString(), rb.getText().toString(), "0", 1, 0);
                    }
                } else if (spinners.containsKey(questionId)) {
                    Dropdown selected = (Dropdown) spinners.get(questionId).getSelectedItem();
                    // The placeholder entry with id "0" counts as no answer, so the question is
                    // skipped.
                    if (!selected.ID.equals("0")) {
                        dbHelper.insertVisitData("", localVisitID, questionId, selected.ID, selected.Label, "0", 1, 0);
                    }
                } else if (checkBoxes.containsKey(questionId)) {
                    // Each ticked box writes its own row under the same question id, so three
                    // ticks give three rows and no ticks give none.
                    for (CheckBox checkBox : checkBoxes.get(questionId)) {
                        if (checkBox.isChecked()) {
                            dbHelper.insertVisitData("", localVisitID, questionId, checkBox.getTag().toString(), checkBox.getText().toString(), "0", 1, 0);
                        }
                    }
                } else if (editTexts.containsKey(questionId)) {
                    String value = editTexts.get(questionId).getText().toString();
                    if (!value.equals("")) {
                        // Free text has no option id, so the id column is written empty.
                        dbHelper.insertVisitData("", localVisitID, questionId, "", value, "0", 1, 0);
                    }
                }
            }
            // Each card writes one row per child question, even when empty, keeping answers
            // aligned by position. Two cards of three child questions give six rows with groups
            // "1","1","1","2","2","2".
            for (int g = 0; g < groupInputs.size(); g++) {
                ArrayList<View> inputs = groupInputs.get(g);
                for (int i = 0; i < inputs.size(); i++) {
                    String questionId = hashMapAssessment.get(i).get("questionId");
                    String valueId = "", value;
                    if (inputs.get(i) instanceof Spinner) {
                        Dropdown selected = (Dropdown) ((Spinner) inputs.get(i)).getSelectedItem();
                        if (!selected.ID.equals("0")) {
                            valueId = selected.ID;
                        }
                        // An unchosen spinner stores an empty id and an empty value rather than
                        // the placeholder text.
                        value = valueId.equals("") ? "" : selected.Label;
                    } else {
                        value = ((EditText) inputs.get(i)).getText().toString();
                    }
                    dbHelper.insertVisitData("", localVisitID, questionId, valueId, value, String.valueOf(g + 1), 1, 0);
                }
            }
            // The photo goes in as bytes, which the sync uploads; if the file could not be read, its
            // address is kept instead so VisitView can still load it.
            if (visitImageUri != null) {
                if (visitImage != null) {
                    dbHelper.updateImageVisit(localVisitID, "visit_image", visitImage);
                } else {
                    dbHelper.updateImageUrl(localVisitID, "visit_url", visitImageUri.toString());
                }
            }
            dbHelper.setTransactionCompleted();
        } finally {
            dbHelper.TransactionComplete();
            dbHelper.close();
        }
        Toast.makeText(context, "Visit has been added successfully.", Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Reads the picked photo and shrinks it to at most about 1024 px a side as JPEG, so the visit
     * row stays small enough to read back. A file that is not an image is kept as it is.
     */
    private byte[] readImage(Uri uri) {
        try {
            // file: URIs are opened as plain paths, and anything else goes through the
            // ContentResolver.
            InputStream inputStream = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                    : getContentResolver().openInputStream(uri);
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                raw.write(buffer, 0, read);
            }
            inputStream.close();
            byte[] bytes = raw.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode reads only the width and height into options, without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sampleSize = 1;
            // The sample size doubles while halving once more would still leave a side of at least
            // 1024. For 4000x3000: 4000/2 = 2000 gives 2, then 4000/4 = 1000 and 3000/4 = 750 stop
            // it, so the image decodes at 2000x1500. For 2048x1536 it also stops at 2, giving
            // 1024x768.
            while (options.outWidth / (sampleSize * 2) >= 1024 || options.outHeight / (sampleSize * 2) >= 1024) {
                sampleSize *= 2;
            }
            // A fresh Options object is used so that the bounds-only flag from the first pass does
            // not carry over into the real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // Bytes that BitmapFactory cannot decode are returned untouched, so the unread
            // original is what saveVisit stores.
            if (bitmap == null) {
                return bytes;
            }
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            // The result is always JPEG at quality 70, whatever the source format was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, compressed);
            return compressed.toByteArray();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    void captureLocation() {
        // The location is read if either fine or coarse permission is granted; if neither is, only
        // fine is requested and this tap does nothing more.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
            return;
        }
        FallbackLocationTracker tracker = new FallbackLocationTracker(getApplicationContext());
        // The tracker may return an old fix; null leaves the stored coordinates unchanged and asks
        // the user to tap again.
        Location location = tracker.getPossiblyStaleLocation();
        if (location == null) {
            Toast.makeText(context, "Please Click On Capture Location Again", Toast.LENGTH_LONG).show();
            return;
        }
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        tvLatitude.setText("Latitude : " + latitude);
        tvLongitude.setText("Longitude : " + longitude);
    }

    /**
     * Dates are written dd-MM-yyyy, the form the visit queries sort and compare on. Future dates
     * cannot be picked.
     */
    void showDatePicker(final EditText target) {
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, as Calendar.set expects, so it is passed
                // through unchanged.
                dateTime.set(year, monthOfYear, dayOfMonth);
                target.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(dateTime.getTime()));
            }
        }, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));
        // The upper limit is the current moment, so today is the latest day that can be picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * A spinner whose first entry is the question itself with id "0", as in VisitView.
     */
    Spinner dropdown(String questionText, String optionIds, String options) {
        ArrayList<Dropdown> dropdownList = new ArrayList<>();
        // The question text doubles as the spinner's prompt, and its id "0" is what saveVisit
        // checks for to skip unanswered spinners.
        dropdownList.add(new Dropdown("0", questionText));
        dropdownList.addAll(optionList(optionIds, options));
        Spinner spinner = new Spinner(this);
        // The adapter shows each Dropdown through its toString, and getSelectedItem returns the
        // Dropdown itself, which saveVisit casts back.
        ArrayAdapter<Dropdown> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, dropdownList);
        spinner.setAdapter(arrayAdapter);
        return spinner;
    }

    /**
     * Pairs the ","-joined option ids with the ";"-joined option texts by position.
     */
    ArrayList<Dropdown> optionList(String optionIds, String options) {
        ArrayList<Dropdown> list = new ArrayList<>();
        // A question with no option ids yields an empty list: no checkboxes, no radio buttons, and
        // only the placeholder in a spinner.
        if (optionIds == null || optionIds.equals("")) {
            return list;
        }
        String[] ids = optionIds.split(",");
        String[] labels = options.split(";");
        for (int j = 0; j < ids.length; j++) {
            // Labels are matched by index, and missing ones become empty text. For ids "7,8,9" and
            // options "Yes;No" the result is (7,Yes), (8,No), (9,"").
            list.add(new Dropdown(ids[j], j < labels.length ? labels[j] : ""));
        }
        return list;
    }

    TextView questionLabel(String text) {
        TextView genlabeltxt = new TextView(this);
        LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvLp.setMargins(convertDpToPixel(15), convertDpToPixel(30), convertDpToPixel(15), 0);
        genlabeltxt.setLayoutParams(tvLp);
        // The color set after the style overrides any color the style gives, so labels always use
        // the primary color.
        genlabeltxt.setTextAppearance(this, R.style.HeaderTextStyle);
        genlabeltxt.setText(text);
        genlabeltxt.setTextColor(getResources().getColor(R.color.colorPrimary));
        return genlabeltxt;
    }

    public int convertDpToPixel(int dp) {
        // Converts using the screen density, e.g. 15 dp becomes 30 px at density 2.0; the cast to
        // int drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves any earlier photo and preview unchanged.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // read now, while the picked file is still open to this app
            visitImageUri = data.getData();
            visitImage = readImage(visitImageUri);
            // The stored bytes are decoded again only for the preview. If readImage kept a
            // non-image file or failed, the preview keeps its old picture, but the bytes or URI
            // are still saved.
            Bitmap bitmap = visitImage != null ? BitmapFactory.decodeByteArray(visitImage, 0, visitImage.length) : null;
            if (bitmap != null) {
                captureImage.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // RESULT_OK is returned even when nothing was saved, so the calling screen reloads on
            // every exit from this form.
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // As with the toolbar's up button, leaving by back also reports RESULT_OK.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }
}
