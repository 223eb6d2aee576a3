/*
 * Shows a help screen listing eleven fixed Marathi questions, each paired with its answer, under a
 * timestamp taken when the screen is created. The questions and answers live in two parallel
 * string arrays that are built from field initializers and handed together to AdapterFAQ, which
 * fills the list view. Leaving the screen through either the back key or the action bar's up arrow
 * finishes the activity through the stored activity reference.
 */
package com.jalvara.bhaskar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.adapter.AdapterFAQ;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class FAQActivity extends AppCompatActivity {

    ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
    HashMap<String, String> queryValues;
    /**
     * Holds this activity once onCreate runs, so it is null before then; the adapter and both exit
     * paths use it.
     */
    private Activity activity;
    private TextView txt_date;
    private String str_date;
    private Calendar calendar;
    private ListView myList;
    private String quetion1 = "१. एका पेक्षा जास्त गावाचे रेशन असेल तर, त्याचे युनिट रजिस्टर कसे पहावे ?";
    private String quetion2 = "२. धान्याचा पंचनामा कसा करावा ?";
    private String quetion3 = "३. वाटप प्रमाण कसे नोंदवावे ?";
    private String quetion4 = "४. पावती कशी बनवावी ?";
    private String quetion5 = "५. धान्याचे वाटप व शिल्लक ची माहिती कशी मिळेल ?";
    private String quetion6 = "६. रेशन दुकानाचे स्टॉक बुक कसे पहाता येईल ?";
    private String quetion7 = "७. विक्री रजिस्टर कसे पहाता येईल ?";
    private String quetion8 = "८. मासिक रिपोर्ट कुठे पाहायला मिळेल ?";
    private String quetion9 = "९. आपले अद्ययावत युनिट रजिस्टर कुठे व कसे पाहता येईल ?";
    private String quetion10 = "१०. युनिट रजिस्टरमध्ये बदल कसा करावा किंवा विनंत्या कश्या पाठवायच्या ?";
    private String quetion11 = "११. सोडवलेल्या विनंत्याचा वापर कश्यासाठी करावयचा ?";
    /**
     * Instance field initializers run in declaration order, so quetion1 to quetion11 already hold
     * their text when this array is built; declaring the array above them would fill it with
     * nulls. The entry at index i is the question whose reply sits at the same index of answer.
     */
    String[] quetion = {quetion1, quetion2, quetion3, quetion4, quetion5, quetion6, quetion7, quetion8, quetion9, quetion10, quetion11};
    private String answer1 = "युनिट रजिस्टर विभागामध्ये ‘गावाचे नाव’ निवडावे लागते.निवडलेल्या गावाचे युनिट रजिस्टर विषयी माहिती पहावयास मिळते.";
    private String answer2 = "पंचनामा रिपोर्ट –  रेशन भास्कर अॅप चालू केल्यानंतर आपल्याला उजव्या कोपऱ्यातील बटनावर क्लिक केल्यानंतर तुम्हाला तिसरा पर्याय पंचनामा दिसेलत्यामध्ये तुम्हाला पंचनामा करता येईल. चालू महिन्यात कोणते धान्य किती वेळेस आले किवा मागील महिन्यात आलेले धान्य याचा तपशील बघता येतो.\n\n" +
            "उदा. देवगाव गावाचा अंत्योदय तांदूळचा पंचनामा करायचा आहे - मालाचा प्रकार, कार्ड प्रकार निवडून,\n" +
            "माल आलेली तारीख निवडून आलेल्या आवक (किलो) टाकून आपण पंचनामा रिपोर्ट बघू शकता. पंचनामा स्वतंत्र रिपोर्ट, रेशन भास्कर रिपोर्टमध्ये मिळतील.";
    private String answer3 = "वाटप प्रमाण : रेशन भास्कर अॅप सेवा सुरु केल्यानंतर उजव्या कोपऱ्यातील बटणावरती क्लिक केल्यानंतर तुम्हाला चौथा पर्याय वाटप प्रमाण दिसेल यामध्ये आपणालाशासनाने जाहीर केलेले वाटप प्रमाण टाकता येते, त्याचप्रमाणे कार्डप्रकार व मालाचा प्रकार यानुसार वाटप प्रमाण पाहता येते.\n\n" +
            "उदा. देवगाव गावाचा अंत्योदय तांदूळ चे वाटप प्रमाण जाहीर करायचे आहे,  यामध्ये कार्डप्रकार , मालाचा प्रकार, वाटपप्रमाण जाहीर तारीखव प्रती किलो मालाचा भाव जमा करून प्रती कुटुंब व्यक्ती माल ( किलो ) मध्ये जाहीर करावा लागतो, नंतर वाटप करता येते.";
    private String answer4 = "पावती  : रेशन भास्कर अॅप सेवा सुरु केल्यानंतर होम व युनिट रजिस्टर च्या मध्ये पावती हा पर्याय आहे. पंचनामा व वाटप प्रमाण जाहीर केल्यानंतर धान्य वाटपाची सुरुवात म्हणजेच पावती करता करता येते. धान्य घेणाऱ्या व्यक्तीचा रेशनकार्ड नंबर व मालाचा प्रकार निवडून पावती करता येते.";
    private String answer5 = "वाटप/शिल्लक : रेशन भास्कर अॅप सेवा सुरु केल्यानंतर उजव्या कोपऱ्यातील बटणावरती क्लिक केल्यानंतर तुम्हाला पाचवा पर्याय वाटप/शिल्लक दिसेल. वाटपमध्ये ज्या लोकांना धान्य वाटप केलेले आहे त्याची संपूर्ण माहिती जसे कि; वाटप तारीख, पावती नंबर, रेशन कार्ड नंबर, मालाचा प्रकार, व त्या व्यक्तीचे नाव अशी संपूर्ण माहिती दिसेल.शिल्लक मध्ये ज्या लोकांना धान्य वाटप करायचे राहिले आहे त्यांचा रेशन कार्ड नंबर व नाव दिसेल. झालेल्या पावत्या व शिल्लक कार्ड यांचे स्वतंत्र रिपोर्ट,रेशन भास्कर रिपोर्ट मध्ये मिळतील.";
    private String answer6 = "स्टॉक बुक रिपोर्ट - रेशन भास्कर अॅप सुविधा सुरु झाल्यानंतर उजव्या कोपऱ्यातील बटणावर क्लिक केल्यानंतर पहिला पर्याय रिपोर्टचा दिसेल त्यामध्ये स्टॉक बुक रिपोर्ट वरती क्लिक केल्यानंतर स्टॉक बुक रिपोर्टचे पेज ओपण होईल. यामध्ये गावाचे नाव, कार्ड प्रकार, मालाचा प्रकार  निवडून सध्याचा स्टॉक बुक रिपोर्ट आपण बघू शकता.";
    private String answer7 = "विक्री रजिस्टर- रेशन भास्कर अॅप सुविधा सुरु झाल्यानंतर उजव्या कोपऱ्यातील बटणावर क्लिक केल्यानंतर पहिला पर्याय रिपोर्टचा दिसेल त्यामध्ये विक्री रजिस्टर रिपोर्ट वरती क्लिक केल्यानंतर विक्री रजिस्टर रिपोर्टचे पेज ओपण होईल.यामध्ये गावाचे नाव निवडून आपण विक्री रजिस्टर पाहू शकता यामध्ये  विक्री रजिस्टरची विस्तारित माहिती मिळते.";
    private String answer8 = "मासिक रिपोर्ट – रेशन भास्कर अॅप सुविधा सुरु झाल्यानंतर उजव्या कोपऱ्यातील बटणावर क्लिक केल्यानंतर पहिला पर्याय रिपोर्टचा दिसेल त्यामध्येमासिक रिपोर्ट वरती क्लिक केल्यानंतर मासिक रिपोर्टचे ओपण होईल. त्यामध्ये आपणाला महिन्याचा संपूर्ण तपशील दिसेल.";
    private String answer9 = "युनिट रजिस्टर -  रेशन भास्कर अॅप सुविधा सुरु झाल्यानंतर उजव्या कोपऱ्यातील बटणावर क्लिक केल्यानंतर पहिला पर्याय रिपोर्टचा दिसेल त्यामध्येयुनिट रजिस्टर दिसेल गावाचे नाव व कार्डप्रकार निवडून आपले अद्ययावत युनिट रजिस्टर पाहू शकतो.";
    private String answer10 = "गावाचे नाव निवडून तुम्ही युनिट रजिस्टर पाहू शकता – ज्या रेशन कार्ड मध्ये बदल करावयाचा असेल त्या रेशन कार्डसमोरील बदल या बटनावरती क्लिक करून आपण आधार कार्ड, मोबाईल नंबर, बँक खाते क्रमांक, गस जोडणी, नाव वाढवणे, नवीन कार्ड वाढवणे , नाव कमी करणे, संपूर्ण कार्ड काढून टाकणे, इतर या सारखे बदल तुम्ही करू शकता.";
    private String answer11 = "रेशन भास्कर अॅप सुविधा सुरु झाल्यानंतर उजव्या कोपऱ्यातील बटणावर क्लिक केल्यानंतर पहिला पर्याय रिपोर्टचा दिसेल त्यामध्ये सोडवलेल्या विनंत्या  रिपोर्ट वरती क्लिक केल्यानंतर सोडवलेल्या विनंत्यारिपोर्टचे पेज डाऊनलोड होईल सोडवलेल्या विनंत्याचे रिपोर्ट कार्यालयात जमा करून तसे बदल करून घेऊ शकतो.";
    /**
     * Must keep the same length and order as quetion: eleven entries, so that answer[0] replies to
     * quetion[0], answer[10] to quetion[10], and so on.
     */
    String[] answer = {answer1, answer2, answer3, answer4, answer5, answer6, answer7, answer8, answer9, answer10, answer11};


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or those lookups have no
        // views to search.
        setContentView(R.layout.faq_activity);
        // Turning on the up arrow makes a tap on it reach onOptionsItemSelected with the id
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;
        myList = findViewById(R.id.myList);
        txt_date = findViewById(R.id.txt_date);

        calendar = Calendar.getInstance();
        // The pattern gives a two-digit day, a short month name and a 12-hour clock with an AM/PM
        // marker, so a time of 14:05 shows as 02:05 PM. The month name and marker follow the
        // device's default locale, and the text is set once here and not refreshed while the
        // screen stays open.
        str_date = new SimpleDateFormat("dd MMM hh:mm a").format(calendar.getTime());
        txt_date.setText(str_date);

        // The adapter receives both arrays together and so depends on their matching lengths and
        // order to pair each question with its answer.
        AdapterFAQ adpt = new AdapterFAQ(activity, quetion, answer);
        myList.setAdapter(adpt);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and the following finish call then closes the
        // screen through the stored reference.
        super.onBackPressed();
        activity.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isFinish;
        // Only the home item, which is the up arrow enabled in onCreate, is handled here; every
        // other id falls through to the default branch.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing here closes the screen rather than navigating to a declared parent,
                // and returning true marks the event as consumed.
                activity.finish();
                isFinish = true;
                break;
            default:
                // Other menu items go to the superclass, and its result is passed back unchanged
                // so unhandled items keep their default behaviour.
                isFinish = super.onOptionsItemSelected(item);
                break;
        }
        return isFinish;
    }



}
