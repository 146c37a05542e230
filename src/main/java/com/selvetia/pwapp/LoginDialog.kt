/*
 * Switches between a sign-in form and a code form through showVerifyView, and passes the user
 * agent from fragment arguments into the binding. Social buttons open external profiles, and
 * picking a language stores it and recreates the host activity.
 */
package com.selvetia.pwapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelLazy
import com.selvetia.pwapp.databinding.DialogLoginBinding

/** The native sign-in screen, over the main page; it shares the activity's view model. */
class LoginDialog : DialogFragment() {

    companion object {
        private const val USER_AGENT_KEY = "userAgent"

        /**
         * Building through this keeps the user agent in arguments, which the system restores when
         * it recreates the fragment.
         */
        fun newInstance(userAgent: String) = LoginDialog().apply {
            arguments = bundleOf(USER_AGENT_KEY to userAgent)
        }
    }

    /**
     * Lazy so requireActivity is only called after the fragment is attached; all three producers
     * are built from the host activity.
     */
    private val model: MainActivityViewModel by lazy {
        ViewModelLazy(
            MainActivityViewModel::class,
            ViewModelStoreProducer(requireActivity()),
            ViewModelFactoryProducer(requireActivity()),
            ViewModelExtrasProducer(null, requireActivity())
        ).value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DialogLoginBinding.inflate(inflater, container, false)
        binding.userAgent = requireArguments().getString(USER_AGENT_KEY)
        // Set before the view model so bound LiveData only updates views while this dialog's view
        // is alive.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = model

        // Exactly one panel shows: true shows the code form, false shows the sign-in form.
        model.showVerifyView.observe(viewLifecycleOwner) {
            binding.verifyView.isVisible = it
            binding.loginView.isVisible = !it
        }
        binding.backBtn.setOnClickListener { model.showVerifyView.value = false }

        binding.fb.setOnClickListener { it.context.openFacebook(getString(R.string.facebook_url)) }
        binding.tv.setOnClickListener { it.context.openTwitter(getString(R.string.twitter_url)) }
        binding.insta.setOnClickListener { it.context.openInstagram(getString(R.string.instagram_url)) }
        binding.tel.setOnClickListener { it.context.openTelegram(getString(R.string.telegram_url)) }

        val codes = resources.getStringArray(R.array.language_codes)
        val names = resources.getStringArray(R.array.language_names)
        // An unknown saved code gives index -1, so getOrNull yields null and the label is cleared.
        binding.textLanguage.text = names.getOrNull(codes.indexOf(model.language))
        binding.textLanguage.setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setItems(names) { _, which ->
                    PrefsManager.putLanguageCode(codes[which])
                    // The code and its list position are both stored before recreate, so the
                    // rebuilt screens can read them.
                    PrefsManager.putLanguageId(which)
                    requireActivity().recreate()
                }
                .show()
        }
        return binding.root
    }
}
