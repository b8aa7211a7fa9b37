/*
 * Share payload whose only stored data is a URL set and read through its own accessor; each
 * IShareToThird override here returns null, so sharedUrl is the only value it carries.
 */
package fm.wawa.mg.beam;

import java.io.Serializable;

public class RewardFinishBean extends IShareToThird implements Serializable {

	private String sharedUrl;
	
	@Override
	public String getContent() {
		
		return null;
	}
	
	public void setSharedUrl(String sharedUrl)
	{
		this.sharedUrl = sharedUrl;
	}
	
	public String getSharedUrl()
	{
		return sharedUrl;
	}



	@Override
	public String cover() {
		return null;
	}



	@Override
	public String url() {
		return null;
	}



	@Override
	public String title() {
		return null;
	}

	@Override
	public String id() {
		return null;
	}

}
