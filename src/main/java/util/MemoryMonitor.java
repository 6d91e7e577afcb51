package util;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * This class monitors memory usage within the JVM.
 */
public class MemoryMonitor implements Runnable {
  final SimpleDateFormat fullTime = new SimpleDateFormat("HH:mm:ss.SSS");
  
  final static MemoryPoolMXBean heappool;
 
  static {
    heappool = findHeapPool();
  }

  
  public static MemoryPoolMXBean getHeapPool() {
    return heappool; 
  }
  
  
  /**
   * Returns the last heap-type pool listed that supports a usage threshold, or null when there is
   * none.
   */
  public static MemoryPoolMXBean findHeapPool()  {
    List<MemoryPoolMXBean> pools = ManagementFactory.getMemoryPoolMXBeans();

    MemoryPoolMXBean foundPool = null;
    
    for (MemoryPoolMXBean pool : pools) {
      if (pool.getType() == MemoryType.HEAP && pool.isUsageThresholdSupported()) {
        foundPool = pool;
      }
      
      if (pool.isUsageThresholdSupported()) {
      }
    }
    return foundPool;
  }
  
  
  /**
   * Sets the heap usage threshold to 99% of the maximum and then
   * polls the heap pool once a second for the threshold being exceeded.
   */
  @Override
  public void run() {
    try {
      int nfails;
      long lastCount;
      
      MemoryUsage musage = heappool.getUsage();

      if (heappool.isUsageThresholdSupported()) {
        long maxMemory = musage.getMax();
        
        // The threshold is 99% of the maximum: a maximum of 1,000,000,000 bytes gives 990,000,000.
        long threshold = (long) (maxMemory - maxMemory * .01);
        
        heappool.setUsageThreshold(threshold);
      }
      
      lastCount = 0;

      while (true) {
        nfails = 0;

        // Polls once a second while usage is below the threshold. Once above it, waiting continues
        // only until five polls in this round have passed or a new crossing is counted.
        while ((heappool.isUsageThresholdExceeded() == false) ||
               ((nfails < 5) && 
                 (heappool.getUsageThresholdCount() == lastCount))) {
          nfails++;

          try { 
            Thread.sleep(1000);
          } 
          catch (InterruptedException ex1) {
            return;
          }
        }
      
        lastCount = heappool.getUsageThresholdCount();

        // lastCount was just set, so the last test always holds. The thread ends only when the
        // round stopped at exactly five polls.
        if ((nfails == 5) && (heappool.getUsageThresholdCount() > 0) &&
            (heappool.getUsageThresholdCount() == lastCount)) {
          return;
        }
      }
    } 
    catch(Throwable thex) {
      throw thex;
    }    
  }
 
}
