/*
 * Builds the profile screen from values saved in shared preferences: the session's user name, a
 * display ID derived from it, the device MAC and a plan line. onCreate creates a VpnController
 * with this fragment as its callback and loads it before any view exists. onCreateView fills the
 * text views and gives each option row a listener that takes the fragment and an integer code, so
 * one listener class serves several rows. Two switches start from saved booleans and get the
 * preference file through their listeners.
 */
package app.internal

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.talvotra.series.apiteste.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ProfileFragment : Fragment() {

    var vpnController: VpnController? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback and mode 0 are set inside apply, so both are in place before load runs.
        vpnController = VpnController(requireActivity()).apply {
            callback = this@ProfileFragment
            mode = 0
        }
        vpnController!!.load()
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_profile, container, false)

        val tvUser = root.findViewById<TextView>(R.id.tv_username)
        val tvUserId = root.findViewById<TextView>(R.id.tv_user_id)
        val tvMac = root.findViewById<TextView>(R.id.tv_user_mac)
        val tvExpiry = root.findViewById<TextView>(R.id.tv_plan_expiry)

        val sessionPrefs = requireActivity().getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE)
        val user = sessionPrefs.getString("USER", "") ?: ""
        val uname = if (!user.isEmpty()) user else "Visitante"
        tvUser.text = uname
        // Display ID derived from the username hash
        val uid = if (!user.isEmpty()) {
            // The absolute hash is padded with leading zeros to eight digits, so a hash of 12345
            // shows as ID:00012345, and longer values are left uncut.
            Math.abs(user.hashCode()).toString().padStart(8, '0')
        } else "00000000"
        tvUserId.text = "ID:$uid"

        // Any exception while reading the MAC is caught and an all-zero address is shown, so the
        // view is still built.
        val macAddr = try {
            DeviceIdentifier.getMacAddress(requireActivity())
        } catch (_: Exception) {
            "00:00:00:00:00:00"
        }
        tvMac?.text = "MAC: $macAddr"

        val status = sessionPrefs.getString("USER_STATUS", "Active")
        var expDateRaw = sessionPrefs.getString("USER_EXP_DATE", "")
        // The expired status is checked first, so it wins even when an expiry date is saved, and a
        // missing or empty date gives the active-plan text.
        val planText = when {
            status.equals("Expired", ignoreCase = true) -> "• Plano expirado"
            expDateRaw == null || expDateRaw.isEmpty() -> "• Basic plano ativo"
            else -> {
                try {
                    // The saved value is taken as seconds and multiplied by 1000 to get
                    // milliseconds. If it does not parse, the catch leaves expDateRaw unchanged
                    // and the raw text is shown.
                    val millis = expDateRaw.toLong() * 1000
                    val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                    expDateRaw = sdf.format(Date(millis))
                } catch (_: Exception) {}
                "• Basic plano: até $expDateRaw"
            }
        }
        tvExpiry.text = planText

        val adultSwitch = root.findViewById<SwitchCompat>(R.id.switch_adult_content)
        val appPrefs = requireActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val unlocked = appPrefs.getBoolean("parental_control_unlocked", false)
        adultSwitch.isChecked = unlocked
        adultSwitch.setOnClickListener(ParentalLockClickListener(adultSwitch, this, appPrefs, 3))

        root.findViewById<View>(R.id.btn_favorites).setOnClickListener(NavigationClickListener(this, 0))
        root.findViewById<View>(R.id.btn_history_list).setOnClickListener(NavigationClickListener(this, 1))
        root.findViewById<View>(R.id.option_vpn).setOnClickListener(NavigationClickListener(this, 2))
        root.findViewById<View>(R.id.option_change_password).setOnClickListener(NavigationClickListener(this, 3))

        root.findViewById<View>(R.id.option_refresh_content).setOnClickListener(ActionClickListener(sessionPrefs, 10, this))
        root.findViewById<View>(R.id.option_renew_subscription).setOnClickListener(NavigationClickListener(this, 4))
        root.findViewById<View>(R.id.option_logout).setOnClickListener(NavigationClickListener(this, 5))

        val switchGroup = root.findViewById<SwitchCompat>(R.id.switch_group_channels)
        val sharedPrefs = requireActivity().getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE)
        val isGrouped = sharedPrefs.getBoolean("GROUP_DUPLICATES", false)
        switchGroup.isChecked = isGrouped
        // GROUP_DUPLICATES defaults to false when it was never saved.
        switchGroup.setOnCheckedChangeListener(GroupDuplicatesCheckListener(sharedPrefs, this))

        return root
    }
}
