package fm.wawa.mg.activity;

/**
 * Declares no members; all behaviour comes from BaseActivity.
 */
public class MainParentActivity extends BaseActivity{
	
}
