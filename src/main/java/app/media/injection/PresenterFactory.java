/*
 * Dagger factory that builds a new VimeoPresenter on every get() call. It constructs the presenter
 * with a Context taken from the provider, then runs the members injector on it before returning
 * it.
 */
package app.media.injection;

import android.content.Context;
import dagger.MembersInjector;
import dagger.internal.Factory;
import javax.inject.Provider;

public final  class PresenterFactory implements Factory<VimeoPresenter> {
	private final MembersInjector<VimeoPresenter>
			 vimeoPresenterMembersInjector;

	private final Provider<Context> contextProvider;

	public PresenterFactory(
			MembersInjector<VimeoPresenter>
					vimeoPresenterMembersInjector,
			Provider<Context> contextProvider) {
		this. vimeoPresenterMembersInjector =  vimeoPresenterMembersInjector;
		this.contextProvider = contextProvider;
	}

	public static Factory<VimeoPresenter> create(
			MembersInjector<VimeoPresenter>
					vimeoPresenterMembersInjector,
			Provider<Context> contextProvider) {
		return new PresenterFactory(vimeoPresenterMembersInjector, contextProvider);
	}

@Override
	public VimeoPresenter get() {
		VimeoPresenter presenter = new VimeoPresenter(this.contextProvider.get());
		// Field injection runs only after the constructor returns, so the constructor cannot use
		// any injected members.
		vimeoPresenterMembersInjector.injectMembers(presenter);
		return presenter;}
}
