package in.co.rentaria;

/**
 * Opened after a category change; does the same as LoadingActivity.
 */
public class LoadingCategory extends LoadingActivity {
}
