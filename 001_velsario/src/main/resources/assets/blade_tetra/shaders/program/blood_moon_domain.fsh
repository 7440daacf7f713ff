#version 150

// The blood-moon domain: the view drained toward a slowly pulsing crimson, darkest at the edges.
uniform sampler2D DiffuseSampler;
uniform float DomainIntensity;
uniform float DomainTime;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec3 color = texture(DiffuseSampler, texCoord).rgb;
    float light = dot(color, vec3(0.3, 0.59, 0.11));
    float pulse = 0.85 + 0.15 * sin(DomainTime * 2.0);
    vec3 blood = vec3(light * 1.15, light * 0.12, light * 0.16);
    float edge = smoothstep(0.3, 0.85, distance(texCoord, vec2(0.5)));
    color = mix(color, blood, 0.6 * DomainIntensity * pulse);
    color = mix(color, vec3(0.22, 0.0, 0.03), edge * 0.55 * DomainIntensity);
    fragColor = vec4(color, 1.0);
}
