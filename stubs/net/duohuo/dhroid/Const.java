// Stand-in for DHroid's net.duohuo.dhroid.Const: framework settings the app assigns at start.
// DhNet reads net_pool_size (its thread count) and net_error_try (one retry after a failed
// connection); the others are kept as set.
package net.duohuo.dhroid;

public class Const {
    public static String netadapter_page_no = "page";
    public static String netadapter_step = "step";
    public static String response_data = "data";
    public static String netadapter_json_timeline = "timeline";
    public static int netadapter_step_default = 20;
    public static int DATABASE_VERSION = 1;
    public static int net_pool_size = 5;
    public static boolean net_error_try = false;
}
