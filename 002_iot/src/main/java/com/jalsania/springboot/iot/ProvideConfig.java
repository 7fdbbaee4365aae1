/*
 * One provides entry: service classes sharing one pathRule, each becoming a ServiceInfo.
 */
package com.jalsania.springboot.iot;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ProvideConfig {
    private Class[] value;
    private String pathRule;
}
