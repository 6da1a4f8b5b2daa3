package eu.syrelio;

/**
 * The view ids the screens look up, under the names they use: each is the R.id entry of the same
 * name.
 */
public final class ViewIds {

    public static final int action_close = R.id.action_close;
    public static final int action_continue = R.id.action_continue;
    public static final int action_in_30_minutes = R.id.action_in_30_minutes;
    public static final int action_in_an_hour = R.id.action_in_an_hour;
    public static final int action_later = R.id.action_later;
    public static final int action_now = R.id.action_now;
    public static final int action_ok = R.id.action_ok;
    public static final int action_reload = R.id.action_reload;
    public static final int action_save = R.id.action_save;
    public static final int action_send = R.id.action_send;
    public static final int action_update = R.id.action_update;
    public static final int app_image = R.id.app_image;
    public static final int btCallSupport = R.id.btCallSupport;
    public static final int card = R.id.card;
    public static final int city = R.id.city;
    public static final int date = R.id.date;
    public static final int date_input = R.id.date_input;
    public static final int description = R.id.description;
    public static final int error = R.id.error;
    public static final int icon = R.id.icon;
    public static final int messaging_title = R.id.messaging_title;
    public static final int name = R.id.name;
    public static final int products_list = R.id.products_list;
    public static final int progress = R.id.progress;
    public static final int recycler_view = R.id.recycler_view;
    public static final int root = R.id.root;
    public static final int rv_numbers = R.id.rv_numbers;
    public static final int scroll_view = R.id.scroll_view;
    public static final int street = R.id.street;
    public static final int tabLayout = R.id.tabLayout;
    public static final int tabPager = R.id.tabPager;
    public static final int text = R.id.text;
    public static final int time = R.id.time;
    public static final int time_input = R.id.time_input;
    public static final int title = R.id.title;
    public static final int toolbar = R.id.toolbar;
    public static final int tvNoPermission = R.id.tvNoPermission;
    public static final int tvSupportID = R.id.tvSupportID;
    public static final int vgAgb = R.id.vgAgb;
    public static final int vgDsgvo = R.id.vgDsgvo;
    public static final int vgImpressum = R.id.vgImpressum;
    public static final int vgScanner = R.id.vgScanner;
    public static final int web_view = R.id.web_view;

    private ViewIds() {
    }
}
