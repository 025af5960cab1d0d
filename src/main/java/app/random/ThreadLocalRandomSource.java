package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import k5.t_2;

import x5.a_2;

public final class ThreadLocalRandomSource extends a_2 {
    @Override
    public final Random a() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        t_2.o(random, "current()");
        return random;
    }
}
