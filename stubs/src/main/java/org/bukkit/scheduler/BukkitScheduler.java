// Stand-in for Paper's server API: tasks run at the ticks of the main thread, async ones on another.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    // Where async tasks run; tests may hold them back.
    public Executor async = ForkJoinPool.commonPool();
    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private final Thread main = Thread.currentThread();
    private long currentTick;

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        async.execute(task);
        return new BukkitTask(task, currentTick, 0);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    // At once on the main thread, else at the next tick.
    public Executor getMainThreadExecutor(Plugin plugin) {
        return task -> { if (Thread.currentThread() == main) task.run(); else runTaskLater(plugin, task, 0); };
    }

    // A delay below one tick runs at the next tick.
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(delay, 1), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public void tick() {
        currentTick++;
        tasks.removeIf(task -> task.cancelled);
        for (BukkitTask task : List.copyOf(tasks)) {
            if (task.cancelled || task.nextTick > currentTick) continue;
            task.runnable.run();
            if (task.period > 0) task.nextTick = currentTick + task.period;
            else task.cancelled = true;
        }
    }
}
