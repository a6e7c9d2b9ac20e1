/*
 * Box-model geometry for one element: outer rectO, rectM inset by margin and border, and inner
 * rectI inset further by padding. Callers set the margin, border and padding fields first and then
 * call setValues with the outer rectangle, which derives the two inner rectangles from them.
 */
package com.lorralix.model;

public class RectInfo {
	public MyRect rectO = new MyRect();
	public MyRect rectM = new MyRect();
	public MyRect rectI = new MyRect();

	public int border_top_width = 0;
	public int border_left_width = 0;
	public int border_bottom_width = 0;
	public int border_right_width = 0;
	
	public int margin_top = 0;
	public int margin_bottom = 0;
	public int margin_left = 0;
	public int margin_right = 0;
	
	public int padding_top = 0;
	public int padding_bottom = 0;
	public int padding_left = 0;
	public int padding_right = 0;
	
	  /*
	   * ------------------------rectO---------------------------------------
	   * |				----------------------------------------			|
	   * |				|					rectM				|			|
	   * |				|	  ----------------------------		|			|
	   * |				|	  |			rectI				|	|			|
	   * |				|	  ----------------------------		|			|
	   * |				----------------------------------------			|
	   * 		
	   * */
	public void setValues(MyRect rect){
		rectO.startX = rect.startX;
		rectO.startY = rect.startY;
		rectO.width = rect.width;
		
		// Example: outer startX 0 and width 100, margins 10 and borders 2 on each side, give rectM
		// startX 12 and width 76.
		rectM.startX = rectO.startX + margin_left + border_left_width;
		rectM.startY = rectO.startY + margin_top + border_top_width;
		rectM.width = rectO.width - margin_left - margin_right - border_left_width - border_right_width;
		
		rectI.startX = rectM.startX + padding_left;
		rectI.startY = rectM.startY + padding_top;
		// With padding 4 on each side this gives rectI startX 16 and width 68; widths are not
		// clamped and can go negative.
		rectI.width = rectM.width - padding_left - padding_right;

		// A height of 0 forces the inner height to 0 and builds the other heights from the edges.
		// Example: padding 4+4, border 2+2 and margin 10+10 give rectM 12 and rectO 32.
		if(0==rect.height){//如果传过来的是0,均按最小值处理
			rectI.height = 0;
			rectM.height = padding_bottom+padding_top+border_bottom_width+ border_top_width;
			rectO.height = rectM.height+margin_bottom+margin_top;
		}else{
			// The previous inner height is saved before being overwritten so it can be restored
			// below.
			int temp = rectI.height;
			rectO.height = rect.height;
			rectM.height = rectO.height - margin_top - margin_bottom - border_top_width - border_bottom_width;
			rectI.height = rectM.height -padding_bottom-padding_top;
			// A height too small for the edges keeps the old inner height and rebuilds outward, so
			// rectO ends taller than requested. Example: with the edges above, height 20 gives
			// rectM -4 and rectI -12.
			if ( rectI.height < 0) {//如果传过来的是比最小值还小，以原内部高度处理
				rectI.height = temp;
				rectM.height = rectI.height+padding_bottom+padding_top+border_bottom_width+ border_top_width;
				rectO.height = rectM.height+margin_bottom+margin_top;
			}
		}
	}
}
