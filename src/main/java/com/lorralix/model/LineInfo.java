/*
 * One laid-out line: its box, used width, float offsets, text metrics measured within the line,
 * and the Ctrl objects placed on it.
 */
package com.lorralix.model;

import com.lorralix.ctrl.Ctrl;

import java.util.ArrayList;
import java.util.List;

public class LineInfo {
	public int width = 0;
	public int height = 0;
	public int x = 0;
	public int y = 0;
	public int widthUse = 0;
	public int leftFloat = 0;//float:first 图片元素的区域	相对于区域偏移
	public int rightFloat = 0;//float:second 图片元素的区域	相对于区域偏移
	
	/*description text draw offset*/
	public int textBaseLine = 0;//相对本行内
	public int textTop = 0;
	public int textAscent = 0;
	public int textDescent = 0;
	public int textBottom = 0;
	
	public List<Ctrl> ctrlList = new ArrayList<Ctrl>();
	/**
	 * Returns null instead of throwing when index is negative or not below the list size.
	 */
	public Ctrl getCtrl(int index){
		Ctrl re = null;
		if(index >= 0 && index < ctrlList.size()){
			re = ctrlList.get(index);
		}
		return re;
	}
	
	/**
	 * Shifts the line by the deltas and passes the same shift to each Ctrl, so their positions
	 * stay in step with the line.
	 */
	public void updateXY(int dis_x,int dis_y){
		x += dis_x;
		y += dis_y;
		for(int i = 0;i < ctrlList.size();i++){
			Ctrl temp = ctrlList.get(i);
			temp.updateXY(dis_x,dis_y);
			ctrlList.set(i, temp);
		}
	}
}
