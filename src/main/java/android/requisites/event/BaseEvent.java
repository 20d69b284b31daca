/*
 * Abstract callback types whose names give their shape: the digit is the parameter count, a
 * trailing R means doStuff returns a value, and A means it takes an array. Event takes and returns
 * plain Object. Callers subclass one anonymously and the receiver calls doStuff.
 */
package android.requisites.event;

public class BaseEvent {
	
	public static abstract class Event {
		public abstract Object doStuff(Object obj);
	}
	
	public static abstract class Event0R<R> {
		public abstract R doStuff();
	}
	
	public static abstract class Event0 {
		public abstract void doStuff();
	}

	public static abstract class Event1R<R, P> {
		public abstract R doStuff(P param);
	}
	
	public static abstract class Event1AR<R, P> {
		public abstract R doStuff(P[] params);
	}
	
	public static abstract class Event1<P> {
		public abstract void doStuff(P param);
	}
	
	public static abstract class Event2R<R, P1, P2> {
		public abstract R doStuff(P1 param1, P2 param2);
	}
	
	public static abstract class Event2<P1, P2> {
		public abstract void doStuff(P1 param1, P2 param2);
	}
	
}
