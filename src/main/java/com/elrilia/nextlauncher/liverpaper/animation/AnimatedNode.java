/*
 * Drives one node of a model instance with tweens. The node's translation and scale at
 * construction serve as the base every tween works from. Each update advances the tweens, rewrites
 * the node's translation or scale from that base and drops finished tweens. It then recalculates
 * the node's transforms.
 */
package com.elrilia.nextlauncher.liverpaper.animation;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Vector3;
import com.evrotia.livewallpaper.tween.TweenBase;
import com.evrotia.livewallpaper.tween.TweenPulse;
import com.evrotia.livewallpaper.tween.TweenSequence;
import com.evrotia.livewallpaper.tween.TweenTransform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A node of a model instance animated by tweens: a TweenTransform moves it by its offset, a
 * TweenPulse scales it about its point. Both start from the node's own translation and scale.
 */
public class AnimatedNode {
	private final Node node;
	/**
	 * Tween values are applied to copies of these on each step rather than added to the node's
	 * current values, so offsets never pile up. After the last tween ends, the node keeps its last
	 * applied values.
	 */
	private final Vector3 baseTranslation;
	private final Vector3 baseScale;
	private final List<TweenBase> tweens = new ArrayList<TweenBase>();

	public AnimatedNode(Node node) {
		this.node = node;
		baseTranslation = node.translation.cpy();
		baseScale = node.scale.cpy();
	}

	/** Plays a tween beside the running ones. */
	public void addTween(TweenBase tween) {
		tweens.add(tween);
	}

	/** Replaces the running tweens with this one. */
	public void startAnimation(TweenBase tween) {
		for (TweenBase t : tweens) {
			t.stop();
		}
		tweens.clear();
		tweens.add(tween);
	}

	/** Advances the tweens by delta seconds and applies them to the node. */
	public void update(float delta) {
		// With no tweens running, the node's transforms are not recalculated.
		if (tweens.isEmpty()) {
			return;
		}
		for (Iterator<TweenBase> it = tweens.iterator(); it.hasNext();) {
			TweenBase tween = it.next();
			boolean running = tween.update(delta);
			apply(tween);
			if (!running) {
				it.remove();
			}
		}
		// Recalculates the node's local and global transforms, children included, so the new
		// translation and scale reach rendering.
		node.calculateTransforms(true);
	}

	private void apply(TweenBase tween) {
		if (tween instanceof TweenSequence) {
			for (TweenBase t : ((TweenSequence) tween).tweens) {
				if (t.isStarted()) {
					apply(t);
				}
			}
		} else if (tween instanceof TweenPulse) {
			// scaling about the pivot p moves the node to p + s * (t - p)
			TweenPulse p = (TweenPulse) tween;
			// Example: base translation (10, 0, 0), pivot (4, 0, 0) and pulse 2 give twice the
			// base scale and translation 4 + 2 * 6 = 16 on x.
			node.scale.set(baseScale).scl(p.x, p.y, p.z);
			node.translation.set(baseTranslation).sub(p.pivotX, p.pivotY, p.pivotZ).scl(p.x, p.y, p.z)
					.add(p.pivotX, p.pivotY, p.pivotZ);
		} else if (tween instanceof TweenTransform) {
			TweenTransform t = (TweenTransform) tween;
			node.translation.set(baseTranslation).add(t.x, t.y, t.z);
		}
	}

	public boolean isAnimating() {
		return !tweens.isEmpty();
	}
}
