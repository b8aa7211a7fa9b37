package fm.wawa.mg.beam;

/**
 * One reward a musician has received; the reward screen only counts them.
 */
public class RewardListBean {
}
