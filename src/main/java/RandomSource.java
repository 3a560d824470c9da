import java.util.Random;

public final class RandomSource {
    private Random random = new Random(System.currentTimeMillis());

    // a random int from 'from' up to but not including 'to'
    final int nextInt(int from, int to) {
        return from + this.random.nextInt(to - from);
    }
}
