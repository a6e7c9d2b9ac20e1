/*
 * Holds the settings for one animation: name, timing, repeat count, direction, easing, trigger,
 * fill mode and transform origin, each of the int settings chosen from the constants declared
 * beside its field. It also holds from, mid and to keyframe values for translation, scale and
 * opacity. The constructor sets every scale and opacity keyframe to -1 and every translation to 0.
 * The isHave checks then treat -1 as "not set" and report a property as animated only when both
 * its from and to values differ from -1.
 */
package com.lorralix.model;

public class AnimationInfo{
	public String animName = "";//动画名称
	public int animDuration = -1;//动画执行时长
	public int animDelay = -1;//动画执行前时长
	public int animItrectionCount = 0;//动画执行次数
	public int animDirection = ANIMDIRECTION_NORMAL;//逆序设置动画执行次序
	public final static int ANIMDIRECTION_NORMAL = 0;//正序
	public final static int ANIMDIRECTION_REVERSE = 1;//逆序
	public final static int ANIMDIRECTION_ALTERNATE = 2;//交替播放
	public final static int ANIMDIRECTION_ALTERNATE_REVERSE = 3;//逆序交替播放
	public int animFinction = ANIMFINCTION_LINEAR; //动画变化的速率模式
	public final static int ANIMFINCTION_LINEAR = 0;//线性模式
	public final static int ANIMFINCTION_EASE = 1;//平滑
	public final static int ANIMFINCTION_EASE_IN = 2;//渐快
	public final static int ANIMFINCTION_EASE_OUT = 3;//渐慢
	public int animationPlayState = PLAYSTATE_AUTO; //设置播放控制点击类型
	public final static int PLAYSTATE_AUTO = 0;//自动播放
	public final static int PLAYSTATE_CLICK = 1;//点击播放
	public final static int PLAYSTATE_GRAVITYSENSOR = 2;//重力感应播放
	public final static int PLAYSTATE_MIC = 3;//声音
	public int fillMode = FILLMODE_BACKWARDS; //动画执行结束以后向前还原
	public final static int FILLMODE_FORWARDS = 0;//动画执行结束后保持结束时状态
	public final static int FILLMODE_BACKWARDS = 1;//动画执行结束后状态还原到开始状态
	public float transformOriginX = 0.5f;//动画基准点X
	public float transformOriginY = 0.5f;//动画基准点Y
	
	public AnimationInfo() {
		fromTranslateX = 0;
		fromTranslateY = 0;
		// defultScale is a final field with a constant initializer, so it already holds -1 when
		// the constructor body runs even though it is declared further down.
		fromScaleX = defultScale;
		fromScaleY = defultScale;
		fromOpacity = -1;
		
		
		midTranslateX = 0;
		// The two mid translation flags start false; no other keyframe value has such a flag.
		midTranslateX_flag = false;
		midTranslateY = 0;
		midTranslateY_flag = false;
		midScaleX = defultScale;
		midScaleY = defultScale;
		midOpacity = -1;
		
		toTranslateX = 0;
		toTranslateY = 0;
		toScaleX = defultScale;
		toScaleY = defultScale;
		toOpacity = -1;
	}
	
	public final float defultScale = -1;
	
	public int fromTranslateX;
	public int fromTranslateY;
	public float fromScaleX;
	public float fromScaleY;
	public float fromOpacity;
	
	public int midTranslateX;
	public boolean midTranslateX_flag;
	public int midTranslateY;
	public boolean midTranslateY_flag;
	public float midScaleX;
	public float midScaleY;
	public float midOpacity;
	
	public int toTranslateX;
	public int toTranslateY;
	public float toScaleX;
	public float toScaleY;
	public float toOpacity;
	
	/**
	 * True only when both fromOpacity and toOpacity differ from -1; midOpacity is not checked.
	 */
	public boolean isHaveOpacityScale(){
		if(-1!=fromOpacity&&-1!=toOpacity){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Same rule for horizontal scale: both ends must differ from -1, and midScaleX plays no part.
	 */
	public boolean isHaveXScale(){
		if(-1!=fromScaleX&&-1!=toScaleX){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isHaveYscale(){
		if(-1!=fromScaleY&&-1!=toScaleY){
			return true;
		}else{
			return false;
		}
	}
}
