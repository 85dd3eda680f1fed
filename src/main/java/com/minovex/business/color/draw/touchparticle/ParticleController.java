/*
 * Keeps a pool of particle views inside a container and replays them at touch points. init adds
 * views to the container and starts one background thread that redraws unfinished particles about
 * every 16 ms until stop is called. updateParticles picks a finished particle, or else the one
 * furthest into its animation, and updateParticle centers it on the point, scales it and starts
 * it. The particle list is shared by the caller's thread and the refresh thread.
 */
package com.minovex.business.color.draw.touchparticle;

import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.paintitfunny.colorbynumber.R;

import java.util.LinkedList;
import java.util.List;

/**
 * description ：粒子控制类
 * <p>
 * 做成粒子池
 */
public class ParticleController implements ParticleEffect {
    private List<ParticleSmalllView> particles;
    /**
     * Read by the refresh loop on each pass. Once stop sets it false, the thread ends, and init
     * never starts another because animationThread stays non-null.
     */
    private boolean running = true;
    private Thread animationThread;

    @Override
    public void stop() {
        running = false;
    }

    /**
     * 创建particle列表 并开启刷新线程
     *
     * @param context        上下文
     * @param container      容器
     * @param particleNumber 粒子数量
     */
    @Override
    public void init(Context context, ViewGroup container, int particleNumber) {
        // Repeated init calls add more views to the same pool instead of replacing it.
        if (particles == null) {
            particles = new LinkedList<>();
        }
        for (int i = 0; i < particleNumber; i++) {
            ParticleSmalllView particleImageView = new ParticleSmalllView(context);
            int rootDp = container.getContext().getResources().getDimensionPixelSize(R.dimen.s80);
            container.addView(particleImageView, rootDp, rootDp);
            particleImageView.measure(0, 0);
            particles.add(particleImageView);
        }
        if (animationThread == null) {
            animationThread = new Thread() {
                @Override
                public void run() {
                    while (running) {
                        // A 16 ms pause gives about 60 refresh passes per second. postInvalidate
                        // is used because this loop runs off the main thread.
                        SystemClock.sleep(16);
                        for (ParticleSmalllView particle : particles) {
                            if (!particle.isFinished()) {
                                particle.postInvalidate();
                            }
                        }
                    }
                }
            };
            animationThread.start();
        }
    }

    /**
     * 得到一个新坐标 更新粒子位置
     */
    @Override
    public void updateParticles(Object object, float factor) {
        // Example: with no finished particle and frames 3, 7 and 5, the frame-7 particle is
        // reused. If every particle is at frame 0, none is picked and the touch is ignored.
        int picks = 0;
        ParticleSmalllView candidate = null;
        for (ParticleSmalllView particle : particles) {
            if (particle.isFinished()) {
                updateParticle(object, factor, particle);
                return;
            } else if (particle.getFrame() > picks) {
                picks = particle.getFrame();
                candidate = particle;
            }
        }
        if (candidate != null) {
            updateParticle(object, factor, candidate);
        }
    }

    /**
     * 重新设置particle的位置 相关参数
     */
    private void updateParticle(Object object, float factor, ParticleSmalllView particle) {
        // object must be a float array of x, y and a color stored as a float; anything else is
        // ignored. Half the view size is subtracted so its center lands on the point: x 200 with
        // width 80 gives setX(160).
        if (object instanceof float[]) {
            float[] target = (float[]) object;
            float centerX = target[0] - particle.getWidth() / 2.0F;
            float centerY = target[1] - particle.getHeight() / 2.0F;
            int color = (int) target[2];
            particle.setX(centerX);
            particle.setY(centerY);
            particle.setScale(factor);
            particle.start(ParticleColors.adjustColor(color));
        }
    }
}
