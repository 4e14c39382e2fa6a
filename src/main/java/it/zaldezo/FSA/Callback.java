/*
 * Single-method callback that receives a task's string result on completion.
 */
package it.zaldezo.FSA;

public interface Callback {
	
	public void onTaskComplete(String result);

}
