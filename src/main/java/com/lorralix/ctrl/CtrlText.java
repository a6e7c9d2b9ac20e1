/*
 * Text run control: a positioned StringBlock list, position tag, link or popup ID, length and
 * baseline.
 */
package com.lorralix.ctrl;

import com.lorralix.model.MyRect;
import com.lorralix.model.StringBlock;

import java.util.ArrayList;

/**
 * 文字渲染
 *
 */
public class CtrlText extends Ctrl{
	
	public ArrayList<StringBlock>   textArrayList;
	//文本位置标签 
	public int  textPosition = -1;
	/**
	 * 超链接或弹框的ID
	 */
	public String  url = null;
	/**
	 * 文本长度
	 */
	public int textLen = 0;
	public float  textBaseLine = 0;
	
	/**
	 * Rect comes from rect.rectO, but blocks and baseline are shifted in place: calling
	 * updateXY(0, 5) twice leaves rect at rectO plus 5, while the blocks and textBaseLine move 10.
	 */
	@Override
	public void updateXY(int x, int y) {
		MyRect myrect_temp = new MyRect();
		myrect_temp.startX = rect.rectO.startX+x;
		myrect_temp.startY = rect.rectO.startY+y;
		myrect_temp.width = rect.rectO.width;
		myrect_temp.height = rect.rectO.height;
		rect.setValues(myrect_temp);
		
		// A null or empty block list is skipped; the baseline still moves.
		if(textArrayList!=null && textArrayList.size()>0){
			for(int i=0;i<textArrayList.size();i++){
				StringBlock  temp = textArrayList.get(i);
				temp.x+=x;
				temp.y+=y;
			}
		}
		this.textBaseLine+=y;
	}

}
