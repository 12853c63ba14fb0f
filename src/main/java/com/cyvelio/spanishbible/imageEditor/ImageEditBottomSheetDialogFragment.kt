/*
 * Shows a bottom-sheet panel with one group of editing controls, chosen by the "type" argument,
 * and passes every change to the host activity through ImageEditListener. The groups are two
 * font-size sliders, a brightness slider, six font-style tiles, a color picker (six preset circles
 * plus a color wheel and a gradient bar), or four frame tiles. newInstance stores the current
 * setting as "value" and the mode as "type". onCreateView inflates the layout and makes the dialog
 * window transparent and undimmed, then onActivityCreated reads both arguments, shows the matching
 * container, highlights the current setting and attaches listeners. The fragment keeps no edit
 * state of its own: the selection lives only in view backgrounds, and each change goes straight to
 * the listener.
 */
package com.cyvelio.spanishbible.imageEditor

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.cyvelio.spanishbible.R
import com.cyvelio.spanishbible.chapters.PageViewModel
import com.cyvelio.spanishbible.databinding.ImageEditBottomSheetBinding
import com.github.antonpopoff.colorwheel.gradientseekbar.setAlphaChangeListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Build instances with newInstance rather than the bare constructor, because onActivityCreated
 * calls requireArguments, which throws when no arguments Bundle has been set.
 */
class ImageEditBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Obtained in onCreateView but never read anywhere else in this class.
     */
    private var pageViewModel: PageViewModel? = null
    /**
     * Assigned in onCreateView. It must not be touched before that call, or the lateinit access
     * throws.
     */
    lateinit var binding : ImageEditBottomSheetBinding
    /**
     * Assigned in onActivityCreated from the host activity. Every slider, tile and color listener
     * calls through it, so those callbacks rely on that assignment having run first.
     */
    lateinit var imageEditListener: ImageEditListener


    companion object {

        /**
         * Exposed to Java callers as a static method. The value format depends on the type:
         * "fontSize" expects "verse#chapter" integers, "brightness" a single integer, "fontStyle"
         * "font1" to "font6", "color" a string Color.parseColor accepts, and "frame" "frame1" to
         * "frame4".
         */
        @JvmStatic
        fun newInstance(value: String, type: String): ImageEditBottomSheetDialogFragment {
            return ImageEditBottomSheetDialogFragment().apply {
                arguments = Bundle().apply {
                    // Stored as a Serializable String and read back later with getString.
                    putSerializable("value", value)
                    // Any type string other than the five handled in onActivityCreated leaves
                    // every container at its layout visibility and attaches no listeners.
                    putString("type", type)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment machinery adds the returned root view to
        // the container itself.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.image_edit_bottom_sheet,
            container,
            false
        )
        // Scoped to this fragment, so this instance is separate from any PageViewModel held by the
        // activity or another fragment.
        pageViewModel = ViewModelProvider(this).get(PageViewModel::class.java)
        // Lets LiveData expressions in the bound layout follow this fragment's lifecycle.
        binding.lifecycleOwner = this
        // dialog is already created by the time onCreateView runs for a dialog fragment, so the
        // non-null assertions hold in that case. The window background is cleared two ways, with a
        // transparent ColorDrawable and then the transparent color resource.
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // A dim amount of zero stops the dialog from darkening the screen behind it, so the edited
        // content stays fully visible while the sheet is open.
        dialog!!.window?.setDimAmount(0f)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * All control setup happens here, after the view exists and the activity is attached. Only one
     * branch runs, and it is selected by exact string comparison of "type".
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Throws ClassCastException if the host activity does not implement ImageEditListener. If
        // it is not attached, activity is null and the cast fails too.
        imageEditListener = activity as ImageEditListener
        // toString turns a missing type into the text "null", which matches no branch, so nothing
        // is shown.
        if(requireArguments().getString("type").toString().equals("fontSize")){
            binding.fontSizeContainer.visibility = View.VISIBLE
            // value holds the verse and chapter font sizes separated by '#'
            val progressString = requireArguments().getString("value")
            // A value without '#' makes values[1] throw an index error, and non-numeric parts make
            // parseInt throw NumberFormatException. For example, "18#24" sets the verse slider to
            // 18 and the chapter slider to 24.
            val values = progressString!!.split("#")
            // Progress is set before the listeners are attached, so these initial values are not
            // reported back to the activity.
            binding.seekbar.progress = Integer.parseInt(values[0])
            binding.seekbar2.progress = Integer.parseInt(values[1])

            // Reports every progress change, whether or not it came from the user (fromUser is
            // ignored), as a raw slider value. The touch start and stop callbacks do nothing.
            binding.seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    imageEditListener.onVerseFontSizeChangedListener(progress);
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })

            // Same as the verse slider, but it reports through onChapterFontSizeChangedListener.
            binding.seekbar2.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    imageEditListener.onChapterFontSizeChangedListener(progress);
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })
        }else if(requireArguments().getString("type").toString().equals("brightness")){
            // The whole value string is parsed as one integer, for example "50" sets progress to
            // 50. A null value fails the non-null assertion, and non-numeric text throws
            // NumberFormatException.
            binding.brightnessContainer.visibility = View.VISIBLE
            val progressString = requireArguments().getString("value")!!
            binding.brightnessSeekbar.progress = Integer.parseInt(progressString)

            // Forwards each progress change, including ones not made by the user, to the activity.
            // The touch callbacks do nothing.
            binding.brightnessSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    imageEditListener.onBrightnessChangedListener(progress);
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })
        }
        else if(requireArguments().getString("type").toString().equals("fontStyle")){
            // Tiles keep their layout backgrounds unless the value exactly matches "font1" to
            // "font6". Only the matching tile turns green here, and an unknown value highlights
            // none.
            binding.fontStyleContainer.visibility = View.VISIBLE
            when (requireArguments().getString("value")){
                "font1" ->binding.fontStyle1.setBackgroundResource(R.drawable.txt_box_green)
                "font2" ->binding.fontStyle2.setBackgroundResource(R.drawable.txt_box_green)
                "font3" ->binding.fontStyle3.setBackgroundResource(R.drawable.txt_box_green)
                "font4" ->binding.fontStyle4.setBackgroundResource(R.drawable.txt_box_green)
                "font5" ->binding.fontStyle5.setBackgroundResource(R.drawable.txt_box_green)
                "font6" ->binding.fontStyle6.setBackgroundResource(R.drawable.txt_box_green)
            }
            // Every tile handler paints its own tile green and the other five grey before
            // notifying the activity, so after any tap exactly one tile is highlighted.
            binding.fontStyle1.setOnClickListener(View.OnClickListener {
                binding.fontStyle1.setBackgroundResource(R.drawable.txt_box_green)
                binding.fontStyle2.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle3.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle4.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle5.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle6.setBackgroundResource(R.drawable.txt_box_grey)
                imageEditListener.onFontStyleChangedListener("font1"); })

            binding.fontStyle2.setOnClickListener(View.OnClickListener {
                binding.fontStyle1.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle2.setBackgroundResource(R.drawable.txt_box_green)
                binding.fontStyle3.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle4.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle5.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle6.setBackgroundResource(R.drawable.txt_box_grey)
                imageEditListener.onFontStyleChangedListener("font2"); })

            binding.fontStyle3.setOnClickListener(View.OnClickListener {
                binding.fontStyle1.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle2.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle3.setBackgroundResource(R.drawable.txt_box_green)
                binding.fontStyle4.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle5.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle6.setBackgroundResource(R.drawable.txt_box_grey)
                imageEditListener.onFontStyleChangedListener("font3"); })

            binding.fontStyle4.setOnClickListener(View.OnClickListener {
                binding.fontStyle1.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle2.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle3.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle4.setBackgroundResource(R.drawable.txt_box_green)
                binding.fontStyle5.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle6.setBackgroundResource(R.drawable.txt_box_grey)
                imageEditListener.onFontStyleChangedListener("font4"); })

            binding.fontStyle5.setOnClickListener(View.OnClickListener {
                binding.fontStyle1.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle2.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle3.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle4.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle5.setBackgroundResource(R.drawable.txt_box_green)
                binding.fontStyle6.setBackgroundResource(R.drawable.txt_box_grey)
                // This handler follows the same pattern as the others, with this tile green, the
                // rest grey, and "font5" reported.
                imageEditListener.onFontStyleChangedListener("font5")
            })

            binding.fontStyle6.setOnClickListener(View.OnClickListener {
                binding.fontStyle1.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle2.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle3.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle4.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle5.setBackgroundResource(R.drawable.txt_box_grey)
                binding.fontStyle6.setBackgroundResource(R.drawable.txt_box_green)
                imageEditListener.onFontStyleChangedListener("font6"); })
        }
        else if(requireArguments().getString("type").toString().equals("color")){
            // The value must be a string Color.parseColor accepts, such as "#RRGGBB" or
            // "#AARRGGBB". Anything else, null included, throws before any listener is attached.
            binding.fontColorContainer.visibility = View.VISIBLE

            // Places the wheel on the current color, and the line below starts the gradient bar
            // from that same color.
            binding.colorWheel.setRgb(Color.parseColor(requireArguments().getString("value")))

            binding.wheelSeekbar.setStartColor(Color.parseColor(requireArguments().getString("value")))
            // Matching is exact, including letter case. A value that equals none of the six preset
            // strings (for example a wheel result formatted in uppercase) leaves the circles as
            // the layout draws them.
            when (requireArguments().getString("value")){
                "#ffffff" -> {
                    binding.color1.setBackgroundResource(R.drawable.circle_green)
                    binding.color2.setBackgroundResource(R.drawable.circle_grey)
                    binding.color3.setBackgroundResource(R.drawable.circle_grey)
                    binding.color4.setBackgroundResource(R.drawable.circle_grey)
                    binding.color5.setBackgroundResource(R.drawable.circle_grey)
                    binding.color6.setBackgroundResource(R.drawable.circle_grey)
                }
                "#757575"->{
                    binding.color1.setBackgroundResource(R.drawable.circle_grey)
                    binding.color2.setBackgroundResource(R.drawable.circle_green)
                    binding.color3.setBackgroundResource(R.drawable.circle_grey)
                    binding.color4.setBackgroundResource(R.drawable.circle_grey)
                    binding.color5.setBackgroundResource(R.drawable.circle_grey)
                    binding.color6.setBackgroundResource(R.drawable.circle_grey)
                }
                "#242424"->{
                    binding.color1.setBackgroundResource(R.drawable.circle_grey)
                    binding.color2.setBackgroundResource(R.drawable.circle_grey)
                    binding.color3.setBackgroundResource(R.drawable.circle_green)
                    binding.color4.setBackgroundResource(R.drawable.circle_grey)
                    binding.color5.setBackgroundResource(R.drawable.circle_grey)
                    binding.color6.setBackgroundResource(R.drawable.circle_grey)
                }
                "#FFBB86FC"->{
                    binding.color1.setBackgroundResource(R.drawable.circle_grey)
                    binding.color2.setBackgroundResource(R.drawable.circle_grey)
                    binding.color3.setBackgroundResource(R.drawable.circle_grey)
                    binding.color4.setBackgroundResource(R.drawable.circle_green)
                    binding.color5.setBackgroundResource(R.drawable.circle_grey)
                    binding.color6.setBackgroundResource(R.drawable.circle_grey)
                }
                "#FF018786"->{
                    binding.color1.setBackgroundResource(R.drawable.circle_grey)
                    binding.color2.setBackgroundResource(R.drawable.circle_grey)
                    binding.color3.setBackgroundResource(R.drawable.circle_grey)
                    binding.color4.setBackgroundResource(R.drawable.circle_grey)
                    binding.color5.setBackgroundResource(R.drawable.circle_green)
                    binding.color6.setBackgroundResource(R.drawable.circle_grey)
                }
                "#5a422a"->{
                    binding.color1.setBackgroundResource(R.drawable.circle_grey)
                    binding.color2.setBackgroundResource(R.drawable.circle_grey)
                    binding.color3.setBackgroundResource(R.drawable.circle_grey)
                    binding.color4.setBackgroundResource(R.drawable.circle_grey)
                    binding.color5.setBackgroundResource(R.drawable.circle_grey)
                    binding.color6.setBackgroundResource(R.drawable.circle_green)
                }
            }

            // Each preset handler reports its hex string first, then moves the wheel and the
            // gradient start to that color. Finally it paints its own circle green and the other
            // five grey, so exactly one preset shows as selected.
            binding.color1.setOnClickListener(View.OnClickListener {
                imageEditListener.onFontColorListener("#ffffff");
                binding.colorWheel.setRgb(Color.parseColor("#ffffff")); binding.wheelSeekbar.setStartColor(Color.parseColor("#ffffff"))
                binding.color1.setBackgroundResource(R.drawable.circle_green); binding.color2.setBackgroundResource(R.drawable.circle_grey);
                binding.color3.setBackgroundResource(R.drawable.circle_grey); binding.color4.setBackgroundResource(R.drawable.circle_grey);
                binding.color5.setBackgroundResource(R.drawable.circle_grey); binding.color6.setBackgroundResource(R.drawable.circle_grey)
            })

            binding.color2.setOnClickListener(View.OnClickListener {
                imageEditListener.onFontColorListener("#757575");
                binding.colorWheel.setRgb(Color.parseColor("#757575")); binding.wheelSeekbar.setStartColor(Color.parseColor("#757575"))
                binding.color1.setBackgroundResource(R.drawable.circle_grey);binding.color2.setBackgroundResource(R.drawable.circle_green);binding.color3.setBackgroundResource(R.drawable.circle_grey);
                binding.color4.setBackgroundResource(R.drawable.circle_grey);binding.color5.setBackgroundResource(R.drawable.circle_grey); binding.color6.setBackgroundResource(R.drawable.circle_grey)
            })
            binding.color3.setOnClickListener(View.OnClickListener {
                imageEditListener.onFontColorListener("#242424");
                binding.colorWheel.setRgb(Color.parseColor("#242424")); binding.wheelSeekbar.setStartColor(Color.parseColor("#242424"))
                binding.color1.setBackgroundResource(R.drawable.circle_grey);binding.color2.setBackgroundResource(R.drawable.circle_grey);binding.color3.setBackgroundResource(R.drawable.circle_green);
                binding.color4.setBackgroundResource(R.drawable.circle_grey);binding.color5.setBackgroundResource(R.drawable.circle_grey); binding.color6.setBackgroundResource(R.drawable.circle_grey)
            })

            binding.color4.setOnClickListener(View.OnClickListener {
                imageEditListener.onFontColorListener("#FFBB86FC");
                binding.colorWheel.setRgb(Color.parseColor("#FFBB86FC")); binding.wheelSeekbar.setStartColor(Color.parseColor("#FFBB86FC"))
                binding.color1.setBackgroundResource(R.drawable.circle_grey);binding.color2.setBackgroundResource(R.drawable.circle_grey);binding.color3.setBackgroundResource(R.drawable.circle_grey);
                binding.color4.setBackgroundResource(R.drawable.circle_green);binding.color5.setBackgroundResource(R.drawable.circle_grey); binding.color6.setBackgroundResource(R.drawable.circle_grey)
            })

            binding.color5.setOnClickListener(View.OnClickListener {
                imageEditListener.onFontColorListener("#FF018786");
                binding.colorWheel.setRgb(Color.parseColor("#FF018786")); binding.wheelSeekbar.setStartColor(Color.parseColor("#FF018786"))
                binding.color1.setBackgroundResource(R.drawable.circle_grey); binding.color2.setBackgroundResource(R.drawable.circle_grey); binding.color3.setBackgroundResource(R.drawable.circle_grey);
                binding.color4.setBackgroundResource(R.drawable.circle_grey); binding.color5.setBackgroundResource(R.drawable.circle_green); binding.color6.setBackgroundResource(R.drawable.circle_grey)
            })

            binding.color6.setOnClickListener(View.OnClickListener {
                imageEditListener.onFontColorListener("#5a422a");
                binding.colorWheel.setRgb(Color.parseColor("#5a422a")); binding.wheelSeekbar.setStartColor(Color.parseColor("#5a422a"))
                binding.color1.setBackgroundResource(R.drawable.circle_grey);binding.color2.setBackgroundResource(R.drawable.circle_grey);binding.color3.setBackgroundResource(R.drawable.circle_grey);
                binding.color4.setBackgroundResource(R.drawable.circle_grey);binding.color5.setBackgroundResource(R.drawable.circle_grey); binding.color6.setBackgroundResource(R.drawable.circle_green)
            })

            // The wheel's ARGB int is masked to its low 24 bits and formatted as six uppercase hex
            // digits, which drops alpha. For example, 0xFF12AB34 becomes "#12AB34" and -16777216
            // becomes "#000000". No preset circle is re-highlighted here.
            binding.colorWheel.setColorChangeListener({value: Int ->
                var hex : String =  String.format("#%06X", 0xFFFFFF and value)
                imageEditListener.onFontColorListener(hex);
                // Moves the gradient bar's start to the wheel color, so the bar's colors follow
                // the wheel choice.
                binding.wheelSeekbar.setStartColor(value)
            });

            // Only the color reported by the gradient bar is used. position and alpha are ignored,
            // and the same 24-bit mask removes the alpha byte from the result.
            binding.wheelSeekbar.setAlphaChangeListener { position, color, alpha
                ->
                var hex : String =  String.format("#%06X", 0xFFFFFF and color)
                // Reports through the same callback as the wheel and the presets, so the activity
                // cannot tell which control the color came from.
                imageEditListener.onFontColorListener(hex);
            }

        }else if(requireArguments().getString("type").toString().equals("frame")){
            // Frame highlighting works like the font-style tiles, but with four tiles.
            binding.frameContainer.visibility = View.VISIBLE

            // Exact match on "frame1" to "frame4". Any other value leaves all four tiles at their
            // layout backgrounds.
            when(requireArguments().getString("value")){
                "frame1" -> { binding.frame1.setBackgroundResource(R.drawable.txt_box_green);binding.frame2.setBackgroundResource(R.drawable.txt_box_grey);
                    binding.frame3.setBackgroundResource(R.drawable.txt_box_grey);binding.frame4.setBackgroundResource(R.drawable.txt_box_grey)}
                "frame2" -> { binding.frame1.setBackgroundResource(R.drawable.txt_box_grey);binding.frame2.setBackgroundResource(R.drawable.txt_box_green);
                    binding.frame3.setBackgroundResource(R.drawable.txt_box_grey);binding.frame4.setBackgroundResource(R.drawable.txt_box_grey);}
                "frame3" -> { binding.frame1.setBackgroundResource(R.drawable.txt_box_grey);binding.frame2.setBackgroundResource(R.drawable.txt_box_grey);
                    binding.frame3.setBackgroundResource(R.drawable.txt_box_green);binding.frame4.setBackgroundResource(R.drawable.txt_box_grey);}
                "frame4" -> { binding.frame1.setBackgroundResource(R.drawable.txt_box_grey);binding.frame2.setBackgroundResource(R.drawable.txt_box_grey);
                    binding.frame3.setBackgroundResource(R.drawable.txt_box_grey);binding.frame4.setBackgroundResource(R.drawable.txt_box_green);}
            }
            // Unlike the font-style tiles, each frame handler notifies the activity before
            // repainting. It then sets its own tile green and the other three grey.
            binding.frame1.setOnClickListener(View.OnClickListener { imageEditListener.onFrameListener("frame1")
                binding.frame1.setBackgroundResource(R.drawable.txt_box_green); binding.frame2.setBackgroundResource(R.drawable.txt_box_grey);
                binding.frame3.setBackgroundResource(R.drawable.txt_box_grey);binding.frame4.setBackgroundResource(R.drawable.txt_box_grey)})

            binding.frame2.setOnClickListener(View.OnClickListener { imageEditListener.onFrameListener("frame2")
                binding.frame1.setBackgroundResource(R.drawable.txt_box_grey);binding.frame2.setBackgroundResource(R.drawable.txt_box_green);
                binding.frame3.setBackgroundResource(R.drawable.txt_box_grey);binding.frame4.setBackgroundResource(R.drawable.txt_box_grey)})

            binding.frame3.setOnClickListener(View.OnClickListener { imageEditListener.onFrameListener("frame3")
                binding.frame1.setBackgroundResource(R.drawable.txt_box_grey);binding.frame2.setBackgroundResource(R.drawable.txt_box_grey);
                binding.frame3.setBackgroundResource(R.drawable.txt_box_green);binding.frame4.setBackgroundResource(R.drawable.txt_box_grey)})

            binding.frame4.setOnClickListener(View.OnClickListener { imageEditListener.onFrameListener("frame4");
                binding.frame1.setBackgroundResource(R.drawable.txt_box_grey);binding.frame2.setBackgroundResource(R.drawable.txt_box_grey);
                binding.frame3.setBackgroundResource(R.drawable.txt_box_grey);binding.frame4.setBackgroundResource(R.drawable.txt_box_green)})
        }
    }



}
