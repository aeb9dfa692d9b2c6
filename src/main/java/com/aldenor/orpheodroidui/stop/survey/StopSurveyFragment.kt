/*
 * Shows a survey stop made of a question, an optional image and four answer buttons, all read from
 * the current stop's tour properties. The views are bound in onCreateView and filled in
 * onViewCreated, so that order must hold before any field is used. Pressing send maps the checked
 * button to an Answer and logs it as an analytics event with the tour id and the stop's keycode.
 * It then finishes the current activity and opens the stop named by the next-stop property, if
 * there is one. With no answer selected, a translated toast is shown and nothing else happens.
 */
package com.aldenor.orpheodroidui.stop.survey

import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.ViewCompat

import com.google.firebase.analytics.FirebaseAnalytics
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager
import com.aldenor.orpheodroidui.FontSize
import com.aldenor.orpheodroidui.BrateriaTextView
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.presenters.AssetPresenter
import com.aldenor.orpheodroidui.stop.StopFactory
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidutils.ui.RadioGroup2

/**
 * Display a survey with a question and four possible answers.
 */
open class StopSurveyFragment : StopFragment() {

    /**
     * These are bound once in onCreateView, and reading any of these lateinit views before then
     * throws.
     */
    private lateinit var txtQuestion: BrateriaTextView
    private lateinit var imgSurvey: ImageView
    private lateinit var radioGroupAnswers: RadioGroup2
    private lateinit var btnSend: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view returned by super is discarded, and only the inflated survey layout is
        // returned.
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.stop_survey, container, false)

        txtQuestion = view.findViewById(R.id.stop_survey_txt_question)
        imgSurvey = view.findViewById(R.id.stop_survey_img)
        btnSend = view.findViewById(R.id.stop_survey_btn_send)
        radioGroupAnswers = view.findViewById(R.id.stop_survey_layout_answers)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        txtQuestion.text = TourMLManager.getInstance().getProperty(mStop, PROP_QUESTION)
        txtQuestion.setTextSize(FontSize.body1)
        // The question is hidden when the property is missing or only whitespace, so an empty
        // question takes no space.
        txtQuestion.visibility = if (txtQuestion.text.isNullOrBlank()) View.GONE else View.VISIBLE

        val imageAsset = TourMLManager.getInstance().getAsset(mTour, mStop, PROP_IMAGE)
        // The image view collapses when the stop has no image asset, and the bitmap is loaded only
        // when one exists.
        imgSurvey.visibility = if (imageAsset != null) View.VISIBLE else View.GONE
        imageAsset?.let {
            AssetPresenter.loadBitmapInto(context!!, dataPersistence!!, it, imgSurvey)
        }

        btnSend.text = TranslationManager.getInstance().getTranslationForDefaultLocale(context, TRANSLATION_BTN_SEND)
        // The size is given in pixels from the button font size, unlike the question, which uses
        // the text view's own setter.
        btnSend.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSize.button.size)
        btnSend.setOnClickListener { onSendClicked() }

        // When the stop defines a background colour, it fills the whole screen and also tints the
        // send button; otherwise both keep the layout defaults.
        TourMLManager.getInstance().getColorProperty(mStop, PROP_BG_COLOR)?.also { bgColor ->
            view.setBackgroundColor(bgColor)
            ViewCompat.setBackgroundTintList(btnSend, ColorStateList.valueOf(bgColor))
        }
    }

    /**
     * Called when the send button is clicked.
     */
    protected open fun onSendClicked() {
        val context = this.context ?: return

        // Without a keycode property or a tour id, the click is silently ignored, with no toast
        // and no navigation.
        val keycode = TourMLManager.getInstance().getIntProperty(mStop, "keycode") ?: return
        val tourId = mTour?.id ?: return

        val answer: Answer
        // Only these four ids count; an unchecked group shows the no-answer toast and the user
        // stays on this stop.
        when (radioGroupAnswers.checkedRadioButtonId) {
            R.id.stop_survey_answer_bad -> answer = Answer.BAD
            R.id.stop_survey_answer_medium -> answer = Answer.MEDIUM
            R.id.stop_survey_answer_good -> answer = Answer.GOOD
            R.id.stop_survey_answer_excellent -> answer = Answer.EXCELLENT
            else -> {
                Toast.makeText(
                    context,
                    TranslationManager.getInstance().getTranslationForDefaultLocale(context, TRANSLATION_ERROR_NO_ANSWER),
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
        }

        val firebaseParams = Bundle()
        // The enum name is sent, such as GOOD for the third button, and the keycode is sent as
        // text, so 42 becomes "42".
        firebaseParams.putString(ANALYTICS_PARAM_ANSWER, answer.toString())
        firebaseParams.putString(ANALYTICS_PARAM_TOUR_ID, tourId)
        firebaseParams.putString(ANALYTICS_PARAM_KEYCODE, keycode.toString())
        FirebaseAnalytics.getInstance(context).logEvent(ANALYTICS_EVENT_ANSWER, firebaseParams)

        startNext()
    }

    /**
     * Starts the next stop activity.
     */
    protected open fun startNext() {
        val activity = this.activity ?: return
        // The current activity is finished first, so if the next reference is missing or matches
        // no stop, the user simply leaves the survey.
        finishActivity()

        val nextRef = TourMLManager.getInstance().getProperty(mStop, PROP_NEXT_POI_REF)
        nextRef?.also {
            val nextStop = TourMLManager.getInstance().getStopById(mTour, it)
            nextStop?.also { stop ->
                startActivity(StopFactory.stopActivityIntent(activity, stop))
            }
        }
    }

    /**
     * This stop has no playback or state to manage, so these lifecycle hooks do nothing.
     */
    override fun pause() {}

    override fun resume() {}

    override fun refresh() {}

    override fun clear() {}

    override fun preferredScreenOrientation() = ActivityInfo.SCREEN_ORIENTATION_FULL_USER

    /**
     * Answers are ordered from worst to best, matching the four answer buttons.
     */
    enum class Answer {
        BAD, MEDIUM, GOOD, EXCELLENT
    }

    companion object {
        /**
         * Keys of the stop properties read from the tour data.
         */
        const val PROP_QUESTION = "survey_question"
        const val PROP_IMAGE = "survey_image"
        const val PROP_BG_COLOR = "survey_bg_color"
        const val PROP_NEXT_POI_REF = "survey_next_poi_ref"

        /**
         * Keys looked up in the translation manager for the default locale.
         */
        const val TRANSLATION_BTN_SEND = "stop_survey_button_send"
        const val TRANSLATION_ERROR_NO_ANSWER = "stop_survey_error_no_answer"

        /**
         * The event name and parameter keys used when logging an answer.
         */
        const val ANALYTICS_EVENT_ANSWER = "survey_answer"
        const val ANALYTICS_PARAM_ANSWER = "answer"
        const val ANALYTICS_PARAM_KEYCODE = "keycode"
        const val ANALYTICS_PARAM_TOUR_ID = "tour_id"
    }
}
