/*
 * Animates a list of views in or out one after another. Showing starts at the last view and walks
 * down to index 0, while hiding starts at index 0 and walks up. When each view's animation ends,
 * the callback sets that view's final visibility and starts the next view, so the chain moves
 * forward by itself. When the index leaves the list, the chain stops and the animating flag is
 * cleared. Views can only be added while no sequence runs.
 */
package app.ads.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import java.util.ArrayList;

public final class ViewFadeSequence implements Animation.AnimationListener {
	public final long fadeInDuration;
	public final long fadeOutDuration;
	public final long cycleDelay;
	
	public final ArrayList<View> views=new ArrayList<>();
	/**
	 * A message whose what is 1980 starts a hide sequence; any other message is ignored.
	 */
	public final Handler handler=new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			if(msg==null)
				return;
			if(msg.what==1980) {
				ViewFadeSequence.this.startSequence(false);
			}
		}
	};
	public boolean scaleEnabled;
	public boolean showing;
	public boolean animating;
	public int currentIndex;
	
	public final void addView(View view) {
		if(animating)
			return;
		if(view==null)
			return;
		if(views.contains(view))
			return;
		
		views.add(view);
	}
	
	/**
	 * Each duration is clamped into a range: the fade times to 30–1000 ms and cycleDelay to
	 * 1500–3000. For example, a fade of 10 becomes 30, and a delay of 5000 becomes 3000.
	 */
	public ViewFadeSequence(long fadeInDuration,long fadeOutDuration,long cycleDelay,boolean scaleEnabled) {
		if(fadeInDuration<30)
			fadeInDuration=30;
		else if(fadeInDuration>1000)
			fadeInDuration=1000;
		this.fadeInDuration=fadeInDuration;
		
		if(fadeOutDuration<30)
			fadeOutDuration=30;
		else if(fadeOutDuration>1000)
			fadeOutDuration=1000;
		this.fadeOutDuration=fadeOutDuration;
		
		if(cycleDelay<1500)
			cycleDelay=1500;
		else if(cycleDelay>3000)
			cycleDelay=3000;
		this.cycleDelay=cycleDelay;
		
		this.scaleEnabled=scaleEnabled;
		this.showing=false;
		this.animating=false;
		this.currentIndex=-1;
	}
	
	/**
	 * Fading in takes alpha from 0 to 1 and, when scaling is on, grows the view from zero to full
	 * size about its centre; fading out reverses both. The set registers this object as its
	 * listener, and that listener is what moves the sequence on.
	 */
	public final Animation createFadeAnimation(boolean in,long duration) {
		AnimationSet set=new AnimationSet(true);
		
		AlphaAnimation alphaAnim=new AlphaAnimation(in?0:1,in?1:0);
		alphaAnim.setDuration(duration);
		alphaAnim.setRepeatCount(0);
		alphaAnim.setStartOffset(0);
		set.addAnimation(alphaAnim);
		
		if(scaleEnabled) {
			ScaleAnimation scaleAnim=new ScaleAnimation(
				in?0:1,in?1:0,
				in?0:1,in?1:0,
				ScaleAnimation.RELATIVE_TO_SELF,0.5f,
				ScaleAnimation.RELATIVE_TO_SELF,0.5f
			);
			scaleAnim.setDuration(duration);
			scaleAnim.setRepeatCount(0);
			scaleAnim.setStartOffset(0);
			set.addAnimation(scaleAnim);
		}
		
		set.setInterpolator(new AccelerateInterpolator());
		set.setAnimationListener(this);
		return set;
	}
	
	public final void animateToIndex(int i) {
		// An index outside the list marks the end of the chain, so animating is cleared here and
		// startSequence can run again.
		if(i<0||i>(views.size()-1)) {
			animating=false;
			return;
		}
		View view=views.get(i);
		if(view==null)
			return;
		// Before a fade-in, a GONE view is switched to INVISIBLE so that it is laid out and can
		// run the animation; it becomes VISIBLE only when the animation ends.
		if(showing&&(view.getVisibility()==View.GONE))
			view.setVisibility(View.INVISIBLE);
		view.startAnimation(showing?createFadeAnimation(true,fadeInDuration):createFadeAnimation(false,fadeOutDuration));
	}
	
	@Override
	public final void onAnimationEnd(Animation a) {
		if(currentIndex<0||currentIndex>(views.size()-1))
			return;
		
		View view=views.get(currentIndex);
		if(view==null)
			return;
		
		view.setVisibility(showing?View.VISIBLE:View.GONE);
		
		// With three views, showing visits 2, 1 and 0, and then -1 ends the chain; hiding visits
		// 0, 1 and 2, and then 3 ends it.
		animateToIndex(currentIndex=(showing?(currentIndex-1):(currentIndex+1)));
	}
	
	@Override public final void onAnimationStart(Animation a) { }
	@Override public final void onAnimationRepeat(Animation a) { }
	
	/**
	 * The call is ignored while a sequence runs or when the requested state already holds, so
	 * calling show twice starts only one pass.
	 */
	public final void startSequence(boolean show) {
		if(animating)
			return;
		if(showing==show)
			return;
		
		animating=true;
		showing=show;
		animateToIndex(currentIndex=(showing?(views.size()-1):0));
	}
	
	/**
	 * Hides every view at once without animation and cancels any queued handler message; animating
	 * and currentIndex are left unchanged.
	 */
	public final void hideAll() {
		if(handler!=null)
			handler.removeCallbacksAndMessages(null);
		
		for(int i=views.size()-1;i>-1;--i) {
			View view=views.get(i);
			if(view==null)
				continue;
			view.setVisibility(View.GONE);
		}
		showing=false;
	}
}
