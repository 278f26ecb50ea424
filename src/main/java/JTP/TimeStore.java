/*
 * Measures a countdown in milliseconds against a time limit. A startTime of 0 means not started
 * and a stopTime of 0 means running. start or resume records the clock, stop freezes it, and
 * timeLeft subtracts elapsed time from the limit, floored at zero. The remaining time can be added
 * to an accumulated total that reset leaves untouched.
 */
package JTP;

public class TimeStore{

private long startTime, stopTime, accumulatedTime, timeLimit;

public void setTimeLimit(int time) 
 throws IllegalArgumentException{
	
	if(time < 0)
		throw new IllegalArgumentException("time is less than zero");
	timeLimit = time * 1000L;
	}

public long getTimeLimit(){
	
	return timeLimit;
	}

public void start(){
	
	startTime = System.currentTimeMillis();
	stopTime  = 0;
	}

public boolean hasStarted(){
	
	return startTime > 0;
	}

public void resume(){
	
	if(stopTime > 0){
		// Shifts the start later by the paused span: stopped at 5000 ms and resumed at 8000 ms
		// moves startTime 3000 ms forward.
		startTime += (System.currentTimeMillis() - stopTime);
		stopTime = 0;
		}
	else
		start();
	}

public void stop(){
	
	if(startTime > 0 && stopTime == 0)
		stopTime = System.currentTimeMillis();
	}

public long getAccumulatedTime(){
	
	return accumulatedTime;
	}

public long getAccumulatedTimeSeconds(){
	
	return secCeiling(accumulatedTime);
	}

public void incrementAccumulatedTime(){

	// Adds the time remaining when the timer was stopped, so it should be called only after
	// stop(). Like timeLeft, an overrun adds nothing rather than a negative time.
	accumulatedTime += timeLeft();
	} 

public long timeLeft(){
	long time;

	if(startTime == 0)
		return timeLimit;
	else if(stopTime == 0)
		time = timeLimit - (System.currentTimeMillis() - startTime);
	else 
		time = timeLimit - (stopTime - startTime);
	
	return time > 0 ? time : 0;
	}

public void reset(){
	
	startTime = stopTime = 0;
	}

public void resetAccumulatedTime(){
	
	accumulatedTime = 0; 
	}

public String toString(){
	
	long time = secCeiling(timeLeft()); 
	long secs = time % 60; 
	
	String result = Long.toString(time / 60) + " : ";
	
	if(secs < 10)
		result += "0";
			
	result += Long.toString(secs);
	
	return result;
	}

private static long secCeiling(long time){

	if(time == 0)
		return 0;

	// Rounds up to whole seconds: 1001 ms gives 2, 1000 ms gives 1.
	long secs = time / 1000l;
	
	if(time - secs * 1000l > 0)
		secs++;

	return secs;
	}
}
