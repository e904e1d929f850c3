package unnamed;

/**
 * Named marker instances; each is one shared object, so a value can be tested against it with ==.
 */
public final class Sentinels {
   public static final InternalSymbol NULL = new InternalSymbol("NULL");
   public static final InternalSymbol UNINITIALIZED = new InternalSymbol("UNINITIALIZED");
   public static final InternalSymbol DONE = new InternalSymbol("DONE");
}
