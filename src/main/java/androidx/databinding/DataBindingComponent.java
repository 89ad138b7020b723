package androidx.databinding;

/** Left out of the runtime library like DataBinderMapperImpl. Every binding adapter here is static, so it declares nothing. */
public interface DataBindingComponent {
}
