/*
 * Container control holding child controls, line records, top-level controls and float rectangles,
 * plus full-screen and auto-play background-music and sound-effect settings. updateXY carries one
 * offset through the rect, the lines, the children and the float areas.
 */
package com.lorralix.ctrl;

import com.lorralix.model.LineInfo;
import com.lorralix.model.MyRect;

import java.util.ArrayList;
import java.util.List;

public class CtrlLayout extends Ctrl{
	/**
	 * 子元素控件
	 */
	public  List<Ctrl>  childCtrl = new ArrayList<Ctrl>();
	
	/**
	 * 行
	 */
	public  List<LineInfo>  line = new ArrayList<LineInfo>();
	/**
	 * 顶层节点
	 */
	public List<Ctrl>  topCtrl = new ArrayList<Ctrl>();
	
	/**
	 * 浮动范围
	 */
	public List<MyRect>  myFloatRect = new ArrayList<MyRect>();
	
	
	/**
	 * 是否全屏
	 */
	public boolean isFullScr = false;
	
	
	/******媒体信息****/
	/**
	 * 背景音乐是否循环
	 */
	public boolean autoBGMusicIsLoop = false;
	/**
	 * 背景音乐路径
	 */
	public String autoBGMusicSrc = null;
	/**
	 * 音效是否循环 
	 */
	public boolean autoEffectsMusicIsLoop = false;
	/**
	 * 音效路径
	 */
	public String autoEffectsMusicSrc = null;
	
	public CtrlLayout(){
	}
	
	
	/**
	 * topCtrl is not walked here, so controls reachable only through it keep their position.
	 */
	@Override
	public void updateXY(int x, int y) {
		MyRect myrect_temp = new MyRect();
		myrect_temp.startX = rect.rectO.startX+x;
		myrect_temp.startY = rect.rectO.startY+y;
		myrect_temp.width = rect.rectO.width;
		myrect_temp.height = rect.rectO.height;
		rect.setValues(myrect_temp);
		
		for(int i=0;i<this.line.size();i++){
			LineInfo lineInfo_temp = this.line.get(i);
			lineInfo_temp.updateXY(x,y);
			line.set(i, lineInfo_temp);
		}
		
		// Each child applies the same offset through its own updateXY, so nested layouts recurse
		// all the way down.
		for(int i=0;i<this.childCtrl.size();i++){
			Ctrl ctrl_temp = this.childCtrl.get(i);
			ctrl_temp.updateXY(x, y);
		}
		
		// Float rectangles are shifted in place, so two calls with (0, 10) move them 20, while
		// rect is rebuilt from rect.rectO each time.
		for(int i=0;i<this.myFloatRect.size();i++){
			MyRect temp = this.myFloatRect.get(i);
			temp.startX += x;
			temp.startY += y;
		}
	}
	
}
