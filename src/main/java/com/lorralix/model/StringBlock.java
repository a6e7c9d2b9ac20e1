/*
 * A positioned piece of text with its size, spacing reserved on each side, an order index and a
 * focus flag.
 */
package com.lorralix.model;

public class StringBlock {
	public float y;
	public float x;
	public String str;
	public float width;
	public float height;
	public float wordDistanceLeft = 0;//左侧预留空间
	public float wordDistanceRight = 0;//右侧预留空间
	public int index = 0;//散字顺序
	public boolean isListenFocus = false;//焦点状态
	
	/**
	 * The out getters widen the box by the reserved spacing: x 20, left 2, width 10 and right 3
	 * give out x 18 and out width 15.
	 */
	public float getOutX(){
		return x-wordDistanceLeft;
	}
	
	public float getOutW(){
		return width+wordDistanceLeft+wordDistanceRight;
	}
	
	private static final char[] endStrArr = {' ','\"','\u201D',';','\uFF1B','.','\u3002','?','\uFF1F','!','\uFF01','\u2026'};
	/**
	 * Walks endStrArr in order and returns true if the current first character is reached before
	 * the next block's first character. Example: '.' before '?' gives true. Both strings must be
	 * non-empty, since index 0 is read unchecked.
	 */
	public boolean isParagraphEnd(StringBlock next){
		/**
		 * 判断是否段落结尾
		 * 本词首字符为结尾符号，且在表中位于传入词首字符之前
		 */
		boolean re = false;
		char[] nc = next.str.toCharArray();
		char nextChar = nc[0];
		nc = str.toCharArray();
		char currChar = nc[0];
		for(int i = 0;i < endStrArr.length;i++){
			if(nextChar==endStrArr[i]){
				break;
			}else{
				if(currChar==endStrArr[i]){
					re = true;
					break;
				}
			}
		}
		return re;
	}
}
