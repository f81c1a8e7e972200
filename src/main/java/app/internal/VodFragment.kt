/*
 * Shows a video-on-demand home screen with a logo, a row of category tabs, and horizontal shelves
 * for watch history, a featured pager with dots, the twelve newest streams and the streams after
 * them. onViewCreated binds every view into a nullable field, gives four recyclers horizontal
 * layouts and wires the click handlers, then calls updateCategories and refreshShelves. onResume
 * resets the tab to 0 and runs both again. refreshShelves rebuilds each adapter from HistoryStore
 * and AppState.streams and posts an AutoScrollTask on mainHandler for the featured pager. onPause
 * and onDestroyView remove that pending post, and onDestroyView also clears the view fields so
 * later calls fall through their null checks.
 */
package app.internal

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.talvotra.series.apiteste.R
import com.talvotra.ui.HomeFeed
import com.talvotra.ui.HomeStyle
import com.talvotra.ui.HomeRoot
import com.talvotra.ui.TopicHierarchy
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide

class VodFragment : Fragment() {

    val repository = ServiceLocator.app().repository
    /**
     * Assigned in onCreate, which the fragment lifecycle runs before onViewCreated and onResume,
     * the two places that call refresh on it.
     */
    lateinit var vpnController: VpnController

    /**
     * Bound to the main looper, so a posted AutoScrollTask runs on the UI thread, where the pager
     * may be touched.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the task that is currently posted so it can be removed later. It is null when no
     * auto-scroll is pending.
     */
    var autoScrollTask: AutoScrollTask? = null
    /**
     * Passed to CategoryAdapter as the highlighted tab. onResume sets it back to 0, so a tab
     * choice does not survive a pause.
     */
    var selectedTab = 0

    var vodCategoryRecycler: RecyclerView? = null
    var continueRecycler: RecyclerView? = null
    var moviesRecycler: RecyclerView? = null
    var cat2Recycler: RecyclerView? = null
    var continueShelf: View? = null
    var featuredPager: ViewPager2? = null
    var dotsLayout: LinearLayout? = null
    var featuredShelf: View? = null
    var footballRecycler: RecyclerView? = null
    var footballShelf: View? = null

    /**
     * This is only the starting value; each updateCategories call replaces it before the adapter
     * is built.
     */
    var categories = listOf("Recomendações", "Séries")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // host and buttonId are set on the controller before start() is called.
        vpnController = VpnController(requireContext())
        vpnController.host = this
        vpnController.buttonId = R.id.btn_vpn
        vpnController.start()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_vod, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A non-empty AppState.logoUrl is loaded through Glide with uni_logo as the placeholder. A
        // null or empty URL shows uni_logo directly.
        view.findViewById<ImageView>(R.id.tv_vod_logo)?.let { imgLogo ->
            val customLogoUrl = AppState.logoUrl
            if (!customLogoUrl.isNullOrEmpty()) {
                Glide.with(view.context).load(customLogoUrl)
                    .placeholder(R.drawable.uni_logo).into(imgLogo)
            } else {
                imgLogo.setImageResource(R.drawable.uni_logo)
            }
        }

        vpnController.refresh()
        vodCategoryRecycler = view.findViewById(R.id.mobile_vod_category_recycler)
        continueRecycler = view.findViewById(R.id.mobile_vod_continue_recycler)
        moviesRecycler = view.findViewById(R.id.mobile_vod_movies_recycler)
        cat2Recycler = view.findViewById(R.id.mobile_vod_cat2_recycler)
        continueShelf = view.findViewById(R.id.layout_continue_shelf)
        featuredPager = view.findViewById(R.id.featured_viewpager)
        dotsLayout = view.findViewById(R.id.layout_dots)
        featuredShelf = view.findViewById(R.id.layout_featured_shelf)
        footballRecycler = view.findViewById(R.id.mobile_football_recycler)
        footballShelf = view.findViewById(R.id.layout_football_shelf)

        // Only these four recyclers get a layout manager here; footballRecycler is bound but gets
        // none, and the pager lays out its own pages.
        vodCategoryRecycler?.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        continueRecycler?.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        moviesRecycler?.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        cat2Recycler?.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)

        // Every button shares ButtonClickListener, which gets the fragment and an integer code;
        // each code from 0 to 5 is used once.
        view.findViewById<View>(R.id.layout_search_bar)?.setOnClickListener(ButtonClickListener(this, 1))
        view.findViewById<View>(R.id.btn_history)?.setOnClickListener(ButtonClickListener(this, 2))
        view.findViewById<View>(R.id.btn_vpn)?.setOnClickListener(ButtonClickListener(this, 3))

        view.findViewById<View>(R.id.btn_see_all_continue)?.setOnClickListener(ButtonClickListener(this, 4))
        view.findViewById<View>(R.id.btn_see_all_movies)?.setOnClickListener(ButtonClickListener(this, 5))
        view.findViewById<View>(R.id.btn_see_all_cat2)?.setOnClickListener(ButtonClickListener(this, 0))

        // Filling the shelves here populates the screen when the view is first created, and
        // onResume fills them again right after.
        updateCategories()
        refreshShelves()
        // Attached after the shelves are filled and detached again in onDestroyView.
        HomeStyle.attach(view)
    }

    override fun onResume() {
        super.onResume()
        selectedTab = 0
        updateCategories()
        refreshShelves()
        vpnController.refresh()
    }

    override fun onPause() {
        super.onPause()
        // This only cancels the pending post and keeps the reference. onResume calls refreshShelves,
        // which cancels it again and posts a fresh task.
        autoScrollTask?.let { mainHandler.removeCallbacks(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view?.let { HomeStyle.detach(it) }
        autoScrollTask?.let { mainHandler.removeCallbacks(it) }
        // After this, every view field is null, so the ?. calls in refreshShelves and updateDots
        // do nothing until onViewCreated binds the views again.
        autoScrollTask = null
        vodCategoryRecycler = null
        continueRecycler = null
        moviesRecycler = null
        cat2Recycler = null
        continueShelf = null
        featuredPager = null
        dotsLayout = null
        featuredShelf = null
        footballRecycler = null
        footballShelf = null
    }

    fun refreshShelves() {
        // Throws if the fragment is not attached. The shown callers are lifecycle methods that run
        // while it is attached.
        val ctx = requireContext()
        // The platform rows of HomeStyle follow the top-level series categories.
        (view as? HomeRoot)?.setDisplayed(TopicHierarchy.roots(AppState.seriesCategories))

        // ── "Continue Assistindo" shelf ──────────────────────────────────────
        val history = HistoryStore.load(ctx)
        // An empty history hides the whole Continue shelf and keeps its old adapter. Otherwise a
        // new EntryAdapter is built on every refresh.
        if (history.isEmpty()) {
            continueShelf?.visibility = View.GONE
        } else {
            continueShelf?.visibility = View.VISIBLE
            continueRecycler?.adapter = EntryAdapter(history, ItemClickListener(this, 3), 9)
        }

        // ── Featured shelf (top strip) + "Filmes" shelf ───────────────────────
        autoScrollTask?.let { mainHandler.removeCallbacks(it); autoScrollTask = null }
        // Any earlier task is removed before a new one may be posted, so back-to-back refreshes,
        // such as onViewCreated followed by onResume, never leave two scrollers queued.
        val rawStreams = AppState.streams
        if (rawStreams != null) {
            // Newest content first
            val streams = HomeFeed.latest(ArrayList(rawStreams))
            // A null or empty stream list skips this block and reaches the hiding code at the end.
            if (streams.size != 0) {
                val onItemClick = ItemClickHandler(this, ctx, 1)

                // "Categoria 2" shelf: top 12 newest
                val cat2Count = 12.coerceAtMost(streams.size)
                // subList returns a view over streams, so this adapter and the ones below all read
                // the same sorted list.
                cat2Recycler?.adapter = EntryAdapter(streams.subList(0, cat2Count), onItemClick, 11)

                // "Filmes" shelf: items beyond cat2
                moviesRecycler?.let { rv ->
                    val moviesShelfView = rv.parent as View
                    // For example, with 30 streams cat2 gets indices 0 to 11 and movies gets 12 to
                    // 29. With 7 streams cat2 gets all 7 and the movies shelf is hidden.
                    if (cat2Count < streams.size) {
                        val filmesList = streams.subList(cat2Count, streams.size)
                        rv.adapter = EntryAdapter(filmesList, onItemClick, 11)
                        moviesShelfView.visibility = View.VISIBLE
                    } else {
                        moviesShelfView.visibility = View.GONE
                    }
                }

                // Featured ViewPager2: top 5 newest
                val pager = featuredPager
                val shelf = featuredShelf
                // If either view is unbound, the featured section is left as it was, but the
                // method still returns early below.
                if (pager != null && shelf != null) {
                    // The featured items are the first up to five streams, so they repeat the
                    // first entries of the cat2 shelf.
                    val featuredItems = streams.subList(0, 5.coerceAtMost(streams.size))
                    pager.adapter = EntryAdapter(featuredItems, onItemClick, 0)

                    shelf.visibility = View.VISIBLE

                    // A single featured item gets no auto-scroll task, so autoScrollTask stays
                    // null.
                    if (featuredItems.size > 1) {
                        val task = AutoScrollTask(this, featuredItems.size, 4)
                        autoScrollTask = task
                        // The first run comes 6000 ms after the refresh.
                        mainHandler.postDelayed(task, 6000L)
                    }
                }

                // Returning here skips the hiding code below. Reaching that code therefore means
                // there were no streams to show.
                HomeStyle.changed()
                return
            }
        }

        // Only the featured and movies shelves are hidden on this path; the cat2 and Continue
        // shelves keep whatever they last showed.
        featuredShelf?.visibility = View.GONE
        moviesRecycler?.let { (it.parent as View).visibility = View.GONE }
        HomeStyle.changed()
    }

    fun updateCategories() {
        // Reads the private app_prefs file. A missing key counts as false.
        val prefs = requireContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val parentalUnlocked = prefs.getBoolean("parental_control_unlocked", false)
        
        categories = if (parentalUnlocked) {
            listOf("Recomendações", "Séries")
        } else {
            listOf("Recomendações", "Séries")
        }
        // A fresh adapter is built on every call, so the selectedTab highlight is applied again
        // each time.
        vodCategoryRecycler?.adapter = CategoryAdapter(categories, selectedTab, ItemClickListener(this, 0))
    }

    fun updateDots(count: Int, selectedIndex: Int) {
        // Does nothing once onDestroyView has cleared dotsLayout.
        val layout = dotsLayout ?: return
        layout.removeAllViews()
        // The old dots are removed first, so a count of 0 or 1 leaves the row empty.
        if (count <= 1) return

        // This is 8 dp per dot with 4 dp on each side, truncated to whole pixels. At density 2.0
        // each dot is 16 px wide with 8 px margins, taking 32 px in total.
        val size = (8 * resources.displayMetrics.density).toInt()
        val margin = (4 * resources.displayMetrics.density).toInt()

        for (i in 0 until count) {
            val dot = ImageView(requireContext())
            val params = LinearLayout.LayoutParams(size, size)
            params.setMargins(margin, 0, margin, 0)
            dot.layoutParams = params
            
            // If selectedIndex is outside 0 to count-1, every dot is drawn as inactive.
            if (i == selectedIndex) {
                dot.setImageResource(R.drawable.bg_dot_active)
            } else {
                dot.setImageResource(R.drawable.bg_dot_inactive)
            }
            layout.addView(dot)
        }
    }
}
